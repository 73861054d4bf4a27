/*
 * Controller that shows one crime or offender detail. A caller first hands it a DetailViewModel
 * through setSafetyDetailViewModel. onCreateView then calls initializeOnce, inflates the
 * crime_detail layout as a SafetyDetailView, fills it from that model when one is set, and gives
 * it the presenter created in initialize. createDetailViewModel wraps this controller in a
 * ControllerScreen.
 */
package com.miritec.koko.safety.crime_offender_report.crime_offender_details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.BasePresenter;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.safety.viewmodel.DetailViewModel;

import lombok.NonNull;

public class CrimeOffenderDetailFragment extends KokoBaseController {

    private DetailViewModel detailViewModel;
    private BasePresenter<SafetyDetailContract> presenter;

    public void setSafetyDetailViewModel(DetailViewModel detailViewModel) {
        this.detailViewModel = detailViewModel;
    }

    @Override
    protected void initialize(BaseActivity context) {
        // A presenter of the detail view's own: the report's presenter serves the report view, and
        // attaching this view to it would take the report's place there.
        presenter = new BasePresenter<SafetyDetailContract>() {};
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup container) {
        if (layoutInflater == null) {
            throw new NullPointerException("layoutInflater");
        }
        if (container == null) {
            throw new NullPointerException("container");
        }

        // The container's context is cast to BaseActivity, so this controller must sit inside a
        // BaseActivity or this line throws ClassCastException.
        initializeOnce((BaseActivity) container.getContext());

        SafetyDetailView view = (SafetyDetailView) layoutInflater.inflate(R.layout.crime_detail, container, false);
        // With no model set, the view keeps its layout's defaults, because setData would reject a
        // null model.
        if (detailViewModel != null) {
            view.setData(detailViewModel);
        }
        view.setPresenter(presenter);
        return view;
    }

    public ViewState createDetailViewModel() {
        return new ControllerScreen(this);
    }
}
