/*
 * Router for the member tab that builds and attaches map and pillar children. Each attach method
 * creates a component from the application, registers that component's presenter or router as a
 * child here, and adds the component's view to the presenter. The presenter must therefore already
 * have a view.
 */
package com.miritec.koko.tab.member;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.map.BaseMapPresenter;
import com.miritec.koko.map.MapComponent;
import com.miritec.koko.map.OptionsMapPresenter;
import com.miritec.koko.pillardi.PillarComponent;
import com.miritec.koko.pillardi.PillarRouter;
import com.miritec.kokocore.mvp.BaseRouter;

import java.util.Objects;

public class MemberRouter extends BaseRouter {

    private final MemberPresenter presenter;
    private final AppComponent application;
    private PillarRouter stub;
    private MemberTabInteractor interactor41;
    private OptionsMapPresenter map;

    @Override
    public MemberTabInteractor getInteractor() {
        return getInteractor41();
    }

    public PillarRouter getStub() {
        return stub;
    }

    /**
     * The Application is cast to AppComponent, so an application class that does not implement it
     * fails here with ClassCastException.
     */
    public MemberRouter(Application application, MemberPresenter presenter) {
        this.application = (AppComponent) application;
        this.presenter = presenter;
    }

    public void setInteractor(MemberTabInteractor interactor) {
        interactor41 = interactor;
    }

    /**
     * Throws NullPointerException until setInteractor has been called, and getInteractor depends
     * on this as well.
     */
    public MemberTabInteractor getInteractor41() {
        return Objects.requireNonNull(interactor41);
    }

    /**
     * A second call replaces the map field and adds another child and another view.
     */
    public OptionsMapPresenter<BaseMapPresenter> attachMap() {
        MapComponent mapComponent = new MapComponent(application);
        map = mapComponent.getMapPresenter();
        addChild(map);
        presenter.addChild(mapComponent.createMapView(Objects.requireNonNull(presenter.getView()).getViewContext()));
        return map;
    }

    public void attachPillar() {
        PillarComponent pillarComponent = new PillarComponent(application);
        stub = pillarComponent.getRouter();
        addChild(stub);
        presenter.addChild(pillarComponent.createView(Objects.requireNonNull(presenter.getView()).getViewContext()));
    }
}
