/*
 * View controller that shows the drive detection list. It gets the screen's controller through
 * DriveDetectionScreen injection, inflates the shared base list layout and gives that list the
 * controller as its presenter.
 */
package com.miritec.koko.settings.drive_detection;

import com.miritec.koko.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class DriveDetectionView extends KokoBaseController {

    private DriveDetectionController controller;

    @Override
    protected void initialize(BaseActivity baseActivity) {
        // The Application object must implement AppComponent, or this cast throws.
        AppComponent parentComponent = (AppComponent) baseActivity.getApplication();
        DriveDetectionScreen module = new DriveDetectionScreen(parentComponent);
        controller = module.getController();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater,
                                ViewGroup container) {
        // The container's context must be a BaseActivity for this cast to succeed.
        initializeOnce((BaseActivity) container.getContext());
        BaseListView baseListView = (BaseListView) inflater.inflate(
                R.layout.base_list_view, container, false);
        // controller is only assigned in initialize, so it must already have run here, or the list
        // gets a null presenter.
        baseListView.setPresenter(controller);
        baseListView.setAdapter(new FlexibleAdapter<>(null));
        setListView(baseListView);
        baseListView.setupToolbar(R.string.drive_detection);
        // Uses the container's window token to close any open soft keyboard.
        ViewUtils.hideKeyboard(container.getContext(), container.getWindowToken());
        return baseListView;
    }
}
