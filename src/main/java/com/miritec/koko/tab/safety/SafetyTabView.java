/*
 * Coordinator view for the safety tab, inflated from view_safety_tab. Its container_safety_tab
 * group receives child views.
 */
package com.miritec.koko.tab.safety;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;

import com.miritec.koko.R;
import com.miritec.koko.safety_dashboard.SafetyDashboardView;
import com.miritec.koko.tab.TabCoordinatorView;
import com.miritec.kokocore.mvp.MvpView;

public class SafetyTabView extends TabCoordinatorView implements SafetyTabContractView {
    /**
     * Set to the container_safety_tab view by SafetyTabView_ViewBinding and set back to null by
     * its unbind.
     */
    @BindView(R.id.container_safety_tab)
    ViewGroup dashboardLayout;

    public SafetyTabView(Context context, SafetyTabPresenter safetyTabPresenter) {
        super(context, safetyTabPresenter, R.layout.view_safety_tab);
    }

    /**
     * Only SafetyDashboardView children are added, filling the container at index 0, so they are
     * drawn before the container's existing children. Any other MvpView is ignored without error.
     */
    @Override
    public void addChild(MvpView child) {
        View childView = child.getView();
        CoordinatorLayout.LayoutParams childLayoutParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        if (child instanceof SafetyDashboardView) {
            childView.setLayoutParams(childLayoutParams);
            dashboardLayout.addView(childView, 0);
        }
    }
}
