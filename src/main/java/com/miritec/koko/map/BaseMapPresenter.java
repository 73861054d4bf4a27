/*
 * Abstract base for map presenters. Its constructor links the map-surface presenter P back to this
 * object, and it declares the active-member, active-circle, circle-id and map-visibility hooks
 * that P calls into (P calls setActiveMemberId, getCircleId and isMapVisible).
 */
package com.miritec.koko.map;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.map.map_with_options.MapOptionsPresenter;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.places.CompoundCircleId;

import io.reactivex.Scheduler;

public abstract class BaseMapPresenter<R extends OptionsMapPresenter, P extends MapPresenter2<? extends MapView2>>
        extends MapOptionsPresenter<R> implements ShakeFeedbackManager.ScreenshotCallback {

    /**
     * One static MemberEntity, built from a fixed CompoundCircleId and shared by every subclass
     * and caller.
     */
    public static final MemberEntity DEFAULT_MEMBER = new MemberEntity(new CompoundCircleId("activeCircle", "unselectedMemberId"));

    protected BaseMapPresenter(Scheduler subscribeScheduler, Scheduler observeScheduler, EventBus appCore,
                               P mPresenter, Context context) {
        super(subscribeScheduler, observeScheduler, appCore, mPresenter , context);
        // Until this line runs, P's base presenter is unset, so P's getCircleId or isMapVisible
        // would fail on it. The subclass constructor body has not run yet when P gets this
        // reference.
        mPresenter.setBasePresenter(this);
    }

    public abstract void setActiveMemberId(String id);

    public abstract void setActiveCircle(CircleEntity circle);

    public abstract String getCircleId();

    public abstract boolean isMapVisible();
}
