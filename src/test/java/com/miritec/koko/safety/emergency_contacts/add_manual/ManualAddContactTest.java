package com.miritec.koko.safety.emergency_contacts.add_manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListController;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailController;
import com.miritec.safety.dashboard.ui.EmergencyContactWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Emergency contacts: Ann adds a contact by hand from the list, it is saved at the backend, its detail shows its name, and its delete button removes it. */
@RunWith(RobolectricTestRunner.class)
public class ManualAddContactTest {

    @Test
    public void aContactAddedByHandIsSavedAndItsDetailShowsItsNameAndDeletesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Circle family = server.state().circles().get(0);
            server.state().addEmergencyContact(family, ann.id, "Bob", "4155550199");
            KokoSession.flags(server, "koko", "kokoEmergencyContacts");
            RootActivity root = KokoSession.launch();

            // Safety tab, then the dashboard's emergency contacts card: the list of Ann's contacts.
            ((View) KokoSession.labelled(root.getWindow().getDecorView(), "Safety").getParent()).performClick();
            View[] card = new View[1];
            SafetyTestSupport.await(() -> (card[0] = KokoSession.find(root.getWindow().getDecorView(), EmergencyContactWidget.class)) != null);
            KokoSession.tap(card[0]);
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof EmergencyContactsListController
                    && KokoSession.top(root).getView() != null && KokoSession.top(root).getView().findViewById(R.id.add) != null);

            // Bob has not accepted yet: his row says so beside his name.
            View list = KokoSession.top(root).getView();
            SafetyTestSupport.await(() -> KokoSession.labelled(list, "Bob") != null && KokoSession.labelled(list, "Bob").getWidth() > 0);
            View pending = KokoSession.labelled(list, RuntimeEnvironment.getApplication().getString(R.string.pending));
            assertTrue(KokoSession.texts(list).toString(), pending != null && pending.isShown());
            assertFalse(KokoSession.overlap(pending, KokoSession.labelled(list, "Bob")));

            // The list header's add button (beside the header's words: it lay over them), then "I'll add manually".
            View add = KokoSession.top(root).getView().findViewById(R.id.add);
            assertFalse(KokoSession.overlap(((View) add.getParent()).findViewById(R.id.circle_name), add));
            add.performClick();
            String manually = RuntimeEnvironment.getApplication().getString(R.string.ill_add_manually);
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), manually) != null);
            KokoSession.labelled(root.getWindow().getDecorView(), manually).performClick();
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof ManualAddContactController && KokoSession.top(root).getView() != null);

            // Ann types Cy Lee and his number, then taps Next.
            View form = KokoSession.top(root).getView();
            // A finger on the last name field lands on it, not on the toolbar or the other fields drawn at its spot.
            KokoSession.touch(form, form.findViewById(R.id.edit_last_name));
            assertFalse(KokoSession.overlap(form.findViewById(R.id.edit_last_name), form.findViewById(R.id.view_toolbar)));
            assertTrue(form.findViewById(R.id.edit_last_name).hasFocus());
            ((TextFieldFormView) form.findViewById(R.id.edit_first_name)).setText("Cy");
            ((TextFieldFormView) form.findViewById(R.id.edit_last_name)).setText("Lee");
            ((EditText) form.findViewById(R.id.edit_phone_number).findViewById(R.id.edit_text_phone)).setText("4155550177");
            ((Toolbar) form.findViewById(R.id.view_toolbar)).getMenu().performIdentifierAction(R.id.action_next, 0);

            SafetyTestSupport.await(() -> family.emergencyContacts.size() == 2);
            assertEquals(KokoSession.texts(root.getWindow().getDecorView()).toString(), 2, family.emergencyContacts.size());
            BackendState.EmergencyContact cy = family.emergencyContacts.get(1);
            assertEquals("Cy", cy.data.get("firstName").getAsString());
            assertEquals(ann.id, cy.ownerId);

            // Back on the list, Ann taps Cy Lee and sees his detail screen.
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof EmergencyContactsListController
                    && KokoSession.labelled(KokoSession.top(root).getView(), "Cy Lee") != null);
            View row = KokoSession.labelled(KokoSession.top(root).getView(), "Cy Lee");
            KokoSession.tap(row);
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof EmergencyContactDetailController
                    && KokoSession.top(root).getView() != null
                    && KokoSession.labelled(KokoSession.top(root).getView(), "Cy Lee") != null);

            assertTrue(KokoSession.texts(root.getWindow().getDecorView()).toString(),
                    KokoSession.top(root) instanceof EmergencyContactDetailController
                            && KokoSession.labelled(KokoSession.top(root).getView(), "Cy Lee") != null);

            // Ann's finger on the detail's delete button, then "yes, delete": Cy is removed at the backend.
            View detail = KokoSession.top(root).getView();
            SafetyTestSupport.await(() -> detail.findViewById(R.id.btn_delete).isShown());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.menu_delete), ((TextView) detail.findViewById(R.id.btn_delete)).getText().toString());
            KokoSession.touch(detail, detail.findViewById(R.id.btn_delete));
            SafetyTestSupport.await(() -> KokoSession.find(root.getWindow().getDecorView(), KokoDialog.class) != null);
            KokoSession.find(root.getWindow().getDecorView(), KokoDialog.class).findViewById(R.id.btn_primary).performClick();
            SafetyTestSupport.await(() -> family.emergencyContacts.size() == 1);
            assertEquals("Bob", family.emergencyContacts.get(0).data.get("firstName").getAsString());
        }
    }
}
