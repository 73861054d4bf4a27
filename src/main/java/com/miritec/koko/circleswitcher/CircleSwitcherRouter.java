/*
 * Opens the join, invite and create circle screens. Each is built with a fresh module, builder or
 * injector over the application, and the result is handed to the presenter's renderState. The
 * Application passed in must also be an AppComponent, or the constructor's cast throws
 * ClassCastException.
 */
package com.miritec.koko.circleswitcher;

import android.app.Application;

import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteBuilder;
import com.miritec.koko.circlecode.circlecodejoin.CircleCodeJoinModule;
import com.miritec.koko.circlecreate.CircleCreateInjector;
import com.miritec.koko.circlecreate.CircleCreateInteractor;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.subjects.PublishSubject;

public class CircleSwitcherRouter extends BaseRouter {
  private final AppComponent application;

  private final CircleSwitcherPresenter2 presenter;

  private CircleSwitcherPresenter listener;

  /**
   * The interactor is whatever listener was last set, so it is null until setListener runs.
   */
  @Override
  public BaseInteractor getInteractor() {
    return getListener();
  }

  public CircleSwitcherRouter(Application application, CircleSwitcherPresenter2 presenter) {
    super();
    this.presenter = presenter;
    this.application = (AppComponent)application;
  }

  public void setListener(CircleSwitcherPresenter listener) {
    this.listener = listener;
  }

  public CircleSwitcherPresenter getListener() {
    return listener;
  }

  public void openJoinCircle() {
    final CircleCodeJoinModule circleCodeJoinModule = new CircleCodeJoinModule(application);
    presenter.renderState(circleCodeJoinModule.provideScreen());
  }

  public void openInviteCircle() {
    final CircleCodeInviteBuilder inviteBuilder = new CircleCodeInviteBuilder(application);
    presenter.renderState(inviteBuilder.createController(false));
  }

  public CircleCreateInteractor openCreateCircle() {
    final CircleCreateInjector injector = new CircleCreateInjector(application);
    // A new subject is made on every call and is reachable only through the built screen; the
    // router keeps no reference to it.
    final PublishSubject<String> createSuccessSubject = PublishSubject.create();
    presenter.renderState(injector.buildScreen(createSuccessSubject));
    return injector.getInteractor();
  }
}
