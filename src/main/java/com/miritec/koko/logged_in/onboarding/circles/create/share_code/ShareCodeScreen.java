/*
 * Hosts the share-code layout as a controller. It obtains the presenter from a fresh injector,
 * hands it to the inflated view, and releases the share-code component when destroyed.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.share_code;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class ShareCodeScreen extends KokoBaseController {
    private ShareCodePresenter presenter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        BaseActivity activity = (BaseActivity) container.getContext();

        // This must run before setPresenter below, because initialize is where the presenter field
        // is filled.
        initializeOnce(activity);

        ShareCodeView layout = (ShareCodeView) inflater.inflate(
                R.layout.share_code_layout, container, false);
        layout.setPresenter(presenter);
        return layout;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent appComponent = (AppComponent) activity.getApplication();
        // Constructing the injector performs field injection, so its presenter is ready as soon as
        // the constructor returns.
        ShareCodeInjector shareCodeInjector = new ShareCodeInjector(appComponent);
        presenter = shareCodeInjector.getPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppComponent appComponent = (AppComponent) getActivity().getApplication();
        // Releases the subcomponent that the injector obtained through getShareCodeComponent.
        appComponent.getRootSubcomponent().releaseShareCodeComponent();
    }
}
