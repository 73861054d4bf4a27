/*
 * Conductor-style screen that shows one member's location history. It reads the member from its
 * arguments, builds the history presenter through HistoryBuilder, binds that presenter to an
 * inflated HistoryBreadcrumbView, and releases the history dependency component when destroyed.
 * The presenter field is only assigned in initialize.
 */
package com.miritec.koko.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.model_store.base.localstore.MemberEntity;

public class HistoryBreadcrumbScreen extends KokoBaseController {

    HistoryPresenter presenter;
    MemberEntity activeMember;

    public HistoryBreadcrumbScreen(Bundle args) {
        super(args);
        // The Bundle must carry a parcelable under active_member; it is read once here and later
        // passed to HistoryBuilder.
        activeMember = args.getParcelable("active_member");
    }

    @Override
    protected void initialize(BaseActivity activity) {
        // The Application must implement AppComponent, otherwise this cast throws
        // ClassCastException.
        AppComponent appComponent = AppComponent.class.cast(activity.getApplication());
        presenter = new HistoryBuilder(appComponent, activeMember).getPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        BaseActivity activity = (BaseActivity) container.getContext();
        initializeOnce(activity);
        HistoryBreadcrumbView breadcrumbView =
                (HistoryBreadcrumbView) inflater.inflate(R.layout.history_breadcrumb_view, container, false);
        breadcrumbView.setPresenter(presenter);
        return breadcrumbView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppComponent appComponent = AppComponent.class.cast(getActivity().getApplication());
        appComponent.getRootSubcomponent().releaseHistoryComponent();
    }

}
