/*
 * Holds the app component, the naming presenter and, once added, the naming interactor for the
 * naming step.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.name_circle;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class NameCircleRouter extends BaseRouter {
   private final AppComponent app;
   private final NameCirclePresenter presenter;
   private NameCircleInteractor interactor;

   public NameCircleRouter(Application application, NameCirclePresenter presenter) {
      this.app = (AppComponent) application;
      this.presenter = presenter;
   }

   /**
    * Stores a single child; a second call replaces the first interactor rather than adding to it.
    */
   public void addChild(NameCircleInteractor interactor) {
      this.interactor = interactor;
   }
}
