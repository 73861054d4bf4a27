/*
 * Checks that the emergency contacts interactor, built by EmergencyContactsInjector from the app's
 * graph, renders the contacts list when Ann already has a contact. A presenter with no view stands
 * in for the screen and only records every state passed to renderState. Once onStart has produced
 * the first render, that state must be a ControllerScreen whose controller is an
 * EmergencyContactsListController.
 */
package com.miritec.koko.safety.emergency_contacts;

import static org.junit.Assert.assertEquals;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListController;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Emergency contacts: the screen loads the user's contacts in the active circle from the backend and shows their list. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyContactsTest {

    @Test
    public void userWithAContactIsShownTheContactsList() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            // Bob is owned by Ann in her first circle, the contact the interactor finds for her
            // there.
            server.state().addEmergencyContact(server.state().circles().get(0), ann.id, "Bob", "4155550199");
            SafetyTestSupport.launch();
            List<ViewState> shown = new ArrayList<>();
            LifecyclePresenter<MvpView> screen = new LifecyclePresenter<MvpView>() {
                @Override
                public void renderState(ViewState state) {
                    shown.add(state);
                }
            };

            EmergencyContactsInteractor interactor = new EmergencyContactsInjector((AppComponent) RuntimeEnvironment.getApplication()).interactor;
            // The presenter is attached before onStart, so the first rendered state is captured.
            interactor.setPresenter(screen);
            interactor.onStart();
            SafetyTestSupport.await(() -> !shown.isEmpty());

            // The cast fails the test with an exception if the first state is not a
            // ControllerScreen.
            assertEquals(EmergencyContactsListController.class, ((ControllerScreen) shown.get(0)).getController().getClass());
        }
    }
}
