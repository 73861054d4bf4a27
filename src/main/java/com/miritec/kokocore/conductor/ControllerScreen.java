/*
 * ViewState that carries a Conductor Controller, so ConductorUtils can unwrap it for router
 * transactions.
 */
package com.miritec.kokocore.conductor;

import com.bluelinelabs.conductor.Controller;
import com.miritec.kokocore.mvp.ViewState;

public class ControllerScreen extends ViewState {

    private Controller controller;

    public ControllerScreen(Controller controller) {
        super();
        this.controller = controller;
    }

    public Controller getController() {
        return controller;
    }
}
