package com.miritec.kokocore.mvp;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Base router that holds its Interactor and a list of child routers.
 * <p>
 * <b>Note:</b> The Interactor is retrieved via {@link #getInteractor()}.
 */
public abstract class BaseRouter<I extends BaseInteractor> {

    private I interactor;
    private List<BaseRouter> children = new ArrayList<>();

    public BaseRouter() {
        // Leaves interactor null, so getInteractor throws NullPointerException for routers built
        // this way until addChild gives them one.
        interactor = null;
    }

    /**
     * Constructs a router associated with the given {@link BaseInteractor}, which is then
     * available via {@link #getInteractor()}.
     * <p>
     * <b>Note:</b> No need to set the Router on the Interactor as that is done here through the Interactor's
     * {@link BaseInteractor#setRouter(BaseRouter)}.
     */
    public BaseRouter(I interactor) {
        this.interactor = interactor;
        // Registers this router on the interactor; an interactor that already has a router makes
        // this throw IllegalStateException.
        interactor.setRouter(this);
    }

    /**
     * Associates the given {@link BaseInteractor} with a router built without one, as the
     * interactor constructor does.
     */
    public void addChild(I interactor) {
        this.interactor = interactor;
        interactor.setRouter(this);
    }

    /**
     * Retrieves the Interactor associated with the MVP cycle.
     *
     * @return Interactor
     */
    public I getInteractor() {
        return Objects.requireNonNull(interactor);
    }

    public void addChild(BaseRouter baseRouter) {
        children.add(baseRouter);
    }

    public void removeChild(BaseRouter baseRouter) {
        // addChild allows duplicates; this removes only the first equal entry.
        children.remove(baseRouter);
    }

    /**
     * Remove all children from the router
     */
    public void removeAllChildren() {
        children.clear();
    }

    public List<BaseRouter> getChildren() {
        // Returns the live list, so changes made by callers change this router's children.
        return children;
    }
}
