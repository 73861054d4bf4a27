/*
 * Controller that hosts the circle create screen. It gets the presenter and interactor through a
 * CircleCreateInjector, inflates the list view and connects the presenter to it. When destroyed,
 * it asks the root subcomponent to release the circle create component.
 */
package com.miritec.koko.circlecreate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.subjects.PublishSubject;

public class CircleCreateFragment extends KokoBaseController {
    private CircleCreatePresenter presenter;
    private PublishSubject<String> searchSubject;

    public void setSearchSubject(PublishSubject<String> searchSubject) {
        this.searchSubject = searchSubject;
    }

    @Override
    protected void initialize(BaseActivity context) {
        AppComponent applicationComponent = (AppComponent) context.getApplication();
        CircleCreateInjector injector = new CircleCreateInjector(applicationComponent);

        presenter = injector.getPresenter();

        CircleCreateInteractor interactor = injector.getInteractor();
        // The search subject given to this fragment is passed on here, so setSearchSubject must
        // run before initialize, or the interactor receives null.
        interactor.setSearchSubject(searchSubject);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        Context context = container.getContext();
        // The container's context is cast to BaseActivity, so this view must be hosted in one, or
        // a ClassCastException is thrown.
        initializeOnce((BaseActivity) context);

        CircleCreateView circleCreateView =
                (CircleCreateView) inflater.inflate(R.layout.circle_create_view, container, false);

        circleCreateView.setPresenter(presenter);
        // The adapter starts with a null item list.
        circleCreateView.setAdapter(new FlexibleAdapter<>(null));

        setListView(circleCreateView);

        return circleCreateView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppComponent appComponent = (AppComponent) getActivity().getApplication();
        // The release runs after super.onDestroy and reaches the component through the activity's
        // application cast to AppComponent.
        appComponent.getRootSubcomponent().releaseCircleCreateComponent();
    }
}
