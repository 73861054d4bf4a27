/*
 * Hosts the pillar screen as a FrameLayout that inflates its layout into itself and, once
 * attached, renders controllers through a Conductor child router. On attach it takes the top
 * controller of the nearest parent router, gets that controller's child router for the
 * bottom_sheet container and only then attaches to the presenter. On detach it releases that child
 * router and detaches from the presenter. render sets the root controller once, renderOverlay
 * pushes controllers on top, and showContent pops back to the root.
 */
package com.miritec.koko.pillardi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.conductor.ConductorRouterHolder;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public class PillarView2 extends FrameLayout implements PillarScreen, ConductorRouterHolder {

    private PillarPresenter presenter;
    private Router router;
    private Controller host;

    public PillarView2(Context context, PillarPresenter presenter, int layoutRes) {
        super(context);
        this.presenter = presenter;
        inflateLayout(layoutRes);

    }

    private void inflateLayout(int layoutId) {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachRouter();
        // Runs after attachRouter so that the Conductor router is already set when the presenter
        // starts driving this view.
        presenter.attachView(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The tab bar builds a new pillar view each time it attaches again; releasing this sheet's
        // child router lets the next view get one bound to its own sheet.
        if (host != null) {
            host.removeChildRouter(router);
        }
        presenter.detachView(this);
    }

    @Override
    public void addChild(MvpView child) {
        // Child views are added directly to this frame beside the inflated layout, not through the
        // Conductor router.
        this.addView(child.getView());
    }

    @Override
    public void removeChild(MvpView child) {
        removeView(child.getView());
    }

    @Override
    public void refresh() {
        // Removes every child, including the inflated layout.
        removeAllViews();
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(ViewState viewState) {
        // Nothing is rendered when there is no router or when router.hasRootController() returns true.
        if (router != null && !router.hasRootController()) {
            // The view state must be a ControllerScreen, or this cast throws ClassCastException.
            router.setRoot(RouterTransaction.with(((ControllerScreen) viewState).getController()));
        }
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        if (router != null) {
            // Unlike render, this pushes on each call, so overlays stack above the root.
            router.pushController(RouterTransaction.with(((ControllerScreen) viewState).getController()));
        }
    }

    @Override
    public void showContent() {
        if (router != null) {
            router.popToRoot();
        }
    }

    private void attachRouter() {
        Router parentRouter = ConductorUtils.findRouter((View) getParent());
        ViewGroup overlayContainer = (ViewGroup) findViewById(R.id.bottom_sheet);

        // Use a child router of the parent router's top controller for the overlay container
        if (parentRouter != null) {
            // The last backstack entry is the top controller; an empty backstack makes the index
            // -1, and get throws.
            Controller root = parentRouter
                    .getBackstack()
                    .get(parentRouter.getBackstackSize() - 1)
                    .controller();

            // host is kept even when it is null, so detaching removes the child router only when a
            // controller was found.
            host = root;
            if (root != null) {
                setConductorRouter(root.getChildRouter(overlayContainer));
            } else {
                setConductorRouter(null);
            }
        } else {
            setConductorRouter(null);
        }
    }

    @Override
    public Router getConductorRouter() {
        return router;
    }

    @Override
    public void setConductorRouter(Router router) {
        this.router = router;
    }

    @Override
    public View getView() {
        return this;
    }
}
