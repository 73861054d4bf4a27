package com.miritec.koko.settings.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.backend.BackendStandIn;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.koko.settings.account.account_list.AccountListCell;
import com.miritec.koko.settings.home.HomeRouter;
import com.miritec.koko.settings.home.HomeView;
import com.miritec.koko.tab.settings.SettingsTabView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account settings list: "My account" on the settings home opens the list of the signed-in member's settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void myAccountListsTheProfileAccountAndManagementRows() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            RootActivity root = KokoSession.launch();
            // The Profile tab's settings list spans the tab, its header showing Ann's name beside her avatar, not over it.
            ((View) KokoSession.labelled(root.getWindow().getDecorView(), "Profile").getParent()).performClick();
            // The settings tab view is looked up by class under the decor view after the Profile
            // label's parent is clicked.
            View tab = KokoSession.find(root.getWindow().getDecorView(), SettingsTabView.class);
            // Waiting for a non-zero name width makes sure layout has run; before that the widths
            // below could read zero and the overlap check would compare empty bounds.
            SafetyTestSupport.await(() -> tab.isShown() && tab.findViewById(R.id.name_text).getWidth() > 0);
            assertEquals(tab.getWidth(), KokoSession.find(tab, HomeView.class).getWidth());
            assertFalse(KokoSession.overlap(tab.findViewById(R.id.avatar_image), tab.findViewById(R.id.name_text)));
            HomeRouter home = KokoSession.settingsHome(root);

            // The account list fills after the push, so its row count is polled below rather than
            // read once.
            home.showMyAccount();
            List<String> rows = new ArrayList<>();
            // rows refills the same list on every poll, so once the wait passes it holds the last
            // read, which the next assertion compares.
            SafetyTestSupport.await(() -> rows(root, rows).size() == 6);

            assertEquals(Arrays.asList(id(R.string.account_settings_header_profile), id(R.string.account_edit_phone_number),
                    id(R.string.account_edit_email), id(R.string.change_password), id(R.string.delete_account),
                    id(R.string.send_location_feedback)), rows);
            // The rows lie below the toolbar, not over its title and back arrow.
            View screen = KokoSession.top(root).getView();
            // The list height is awaited for the same reason as the name width above: the overlap
            // check needs measured bounds.
            SafetyTestSupport.await(() -> screen.findViewById(R.id.recycler_view).getHeight() > 0);
            assertFalse(KokoSession.overlap(screen.findViewById(R.id.recycler_view), screen.findViewById(R.id.view_toolbar)));
        }
    }

    /**
     * Expected rows are resource ids written as decimal strings, the form compared with each cell
     * key's identifier; an id of 42 becomes "42".
     */
    private static String id(int resource) {
        return Integer.toString(resource);
    }

    /**
     * Clears into, then adds the key identifier of each AccountListCell in adapter order, but only
     * while the top controller is an AccountView with a view; other item types are skipped, and an
     * empty result means the screen is not up yet.
     */
    private static List<String> rows(RootActivity root, List<String> into) {
        into.clear();
        // Until the push completes, the top controller is another screen or has no view, and there
        // would be no list to search.
        if (KokoSession.top(root) instanceof AccountView && KokoSession.top(root).getView() != null) {
            RecyclerView list = KokoSession.top(root).getView().findViewById(R.id.recycler_view);
            // The list's adapter is taken to be a FlexibleAdapter; any other adapter makes this
            // cast throw.
            FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i) instanceof AccountListCell) {
                    into.add(((AccountListCell) adapter.getItem(i)).getKey().getIdentifier());
                }
            }
        }
        return into;
    }
}
