package com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.miritec.backend.BackendStandIn;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactController;
import com.miritec.koko.safety_dashboard.ui.SafetyDashboardFeedViewTop;
import com.miritec.safety.dashboard.ui.EmergencyContactWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Emergency contacts first use: Ann, with no contacts yet, opens the card, taps add, picks "add manually" and gets the form. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyContactsFueTest {

    @Test
    public void withNoContactsTheCardOpensTheFirstUseScreenWhoseAddLeadsToTheManualForm() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            KokoSession.flags(server, "koko", "kokoEmergencyContacts");
            Application app = RuntimeEnvironment.getApplication();
            RootActivity root = KokoSession.launch();

            // Safety tab, then the dashboard's emergency contacts card: Ann has none, so the first-use screen.
            ((View) KokoSession.labelled(root.getWindow().getDecorView(), "Safety").getParent()).performClick();
            View[] card = new View[1];
            SafetyTestSupport.await(() -> (card[0] = KokoSession.find(root.getWindow().getDecorView(), EmergencyContactWidget.class)) != null
                    && card[0].isLaidOut());
            // A finger aiming at the card does not land on the upper panel's cells.
            assertFalse(KokoSession.overlap(card[0], KokoSession.find(root.getWindow().getDecorView(), SafetyDashboardFeedViewTop.class)));
            KokoSession.tap(card[0]);
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof EmergencyContactsFueController
                    && KokoSession.top(root).getView() != null && KokoSession.top(root).getView().isAttachedToWindow());

            // The screen offers its title and an add button.
            View fue = KokoSession.top(root).getView();
            assertTrue(KokoSession.texts(root.getWindow().getDecorView()).toString(), KokoSession.top(root) instanceof EmergencyContactsFueController);
            assertEquals(app.getString(R.string.emergency_contacts_title),
                    ((Toolbar) fue.findViewById(R.id.view_toolbar)).getTitle().toString());
            View add = fue.findViewById(R.id.btn_add);
            assertEquals(View.VISIBLE, add.getVisibility());

            // Add asks how: from the contact list or by hand.
            KokoSession.tap(add);
            String manually = app.getString(R.string.ill_add_manually);
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), manually) != null);
            assertNotNull(KokoSession.texts(root.getWindow().getDecorView()).toString(),
                    KokoSession.labelled(root.getWindow().getDecorView(), app.getString(R.string.use_my_contact_list)));

            // "I'll add manually" opens the manual add form.
            KokoSession.labelled(root.getWindow().getDecorView(), manually).performClick();
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof ManualAddContactController && KokoSession.top(root).getView() != null);
            assertTrue(KokoSession.texts(root.getWindow().getDecorView()).toString(),
                    KokoSession.top(root) instanceof ManualAddContactController
                            && KokoSession.top(root).getView().findViewById(R.id.edit_first_name) != null);
        }
    }
}
