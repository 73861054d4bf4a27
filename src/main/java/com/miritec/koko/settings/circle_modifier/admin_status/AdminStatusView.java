/*
 * Android view for the admin status list, built on BaseListView with the three standard inflation
 * constructors. Its pushScreen hands navigation to ConductorUtils on the given router.
 */
package com.miritec.koko.settings.circle_modifier.admin_status;

import android.content.Context;
import android.util.AttributeSet;

import com.bluelinelabs.conductor.Router;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.ViewState;

public class AdminStatusView extends BaseListView implements AdminStatusContract {

    public AdminStatusView(Context context) {
        super(context);
    }

    public AdminStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdminStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reached from AdminStatusRouter only while this view is attached to it.
     */
    public void pushScreen(Router router, ViewState viewState) {
        ConductorUtils.pushScreen(router,viewState);
    }
}
