/*
 * List view for circle alert settings that carries out navigation for its presenter: pushing
 * screens onto a given router, and popping its own controller.
 */
package com.miritec.koko.settings.circle_alerts;

import android.content.Context;
import android.util.AttributeSet;

import com.bluelinelabs.conductor.Router;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.ViewState;

public class CircleAlertSettingsView extends BaseListView implements CircleAlertSettingsViewContract {

    public CircleAlertSettingsView(Context context) {
        super(context);

    }

    /**
     * The two-argument form is the one layout inflation uses when this view is declared in XML.
     */
    public CircleAlertSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleAlertSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void pushScreen(Router router, ViewState viewState) {
        ConductorUtils.pushScreen(router, viewState);
    }

    /**
     * Calls handleBack() on the router found for this view, then hides the soft keyboard using this view's
     * window token.
     */
    @Override
    public void goBack() {
        // The router is looked up from this view itself, so the view must sit inside a
        // Conductor-hosted hierarchy.
        ConductorUtils.findRouter(this).popCurrentController();
        AndroidUtils.hideSoftInput(getContext(), getWindowToken());
    }

}
