package com.miritec.koko.messaging;

import android.content.Context;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.MvpView;

/**
 * Holds the injected messaging router and presenter, and creates the view that launches messaging.
 */
public class MessagingViewFactory {
    LaunchMessagingRouter router;
    LaunchMessagingPresenter presenter;

    public MessagingViewFactory(AppComponent appComponent) {
        appComponent.getRootSubcomponent().getMessagingComponent().inject(this);
    }

    public LaunchMessagingRouter getRouter() {
        return router;
    }

    public MvpView createView(Context context) {
        return new MessagingView(context, presenter);
    }
}
