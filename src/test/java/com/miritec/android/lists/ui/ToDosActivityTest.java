package com.miritec.android.lists.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.lists.SyncService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.backend.ListsRoutes;
import com.miritec.koko.KokoSession;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared to-do lists: the lists screen, its sync service and provider, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToDosActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SyncService syncService;
    private UpdateService updateService;
    /**
     * Both services share these start ids, which rise by one per delivered start.
     */
    private int startId;

    /** Runs the main looper and, as the system would, the sync-service starts the app asked for, until done. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 400 rounds with a 25 ms sleep, about 10 seconds, and a timeout returns
        // without failing, so the test's asserts report it. Started intents for any other service
        // are taken off the queue and not delivered.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (SyncService.class.getName().equals(started.getComponent().getClassName())) {
                    syncService.onStartCommand(started, 0, ++startId);
                } else if (UpdateService.class.getName().equals(started.getComponent().getClassName())) {
                    updateService.onStartCommand(started, 0, ++startId);
                }
            }
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
    }

    /**
     * Fills circle[0] with the new circle, so the caller gets both the account and the circle from
     * one call. Both services are built before requestAllCircles because runUntil delivers starts
     * to these fields.
     */
    private BackendState.Account signIn(BackendStandIn server, BackendState.Circle[] circle) throws Exception {
        AppConfig.flagOne = AppConfig.debug = AppConfig.isDebug = AppConfig.debugBuild = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@example.com", null, null, "secret12");
        circle[0] = server.state().createCircle(ann.id, "Family");
        SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
        SettingsProvider.setStrings(app, "active_circle_id", circle[0].id);
        UserManager.getInstance(app).setUser(User.fromJson(new JSONObject().put("id", ann.id).put("firstName", "Ann")));
        syncService = Robolectric.buildService(SyncService.class).create().get();
        // the circles load as the app loads them, so the active circle is set
        updateService = Robolectric.buildService(UpdateService.class).create().get();
        UpdateService.requestAllCircles(app);
        runUntil(() -> CirclesManager.getInstance(app).getActiveCircleId() != null);
        return ann;
    }

    /**
     * Builds a fresh group view from the adapter rather than reading the one on screen, and takes
     * its text from the platform text1 view.
     */
    private static String groupText(ExpandableListView list, int position) {
        return ((TextView) list.getExpandableListAdapter().getGroupView(position, false, null, list)
                .findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void circleListsShowAfterTheSyncAndANewListReachesTheServer() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Circle[] family = new BackendState.Circle[1];
            BackendState.Account ann = signIn(server, family);
            BackendState.Account bob = server.state().createAccount("Bob", "Lee", "bob@example.com", null, null, "secret12");
            // Bob joins the Family circle and owns both lists: Groceries is attached to the circle
            // and Bob's own to no circle.
            family[0].addMember(bob.id, false);
            ListsRoutes.Lists lists = ListsRoutes.of(server.state());
            ListsRoutes.TodoList groceries = lists.create(bob.id, "Groceries", family[0].id);
            lists.addItem(groceries, "Milk");
            lists.create(bob.id, "Bob's own", null);

            ToDosActivity activity = Robolectric.buildActivity(ToDosActivity.class).setup().get();
            ExpandableListView listView = activity.findViewById(R.id.main_list);
            // Only one group is expected, since Groceries reaches Ann through the circle while
            // Bob's own list, with no circle, does not. Waiting for refreshing to stop lets the
            // sync finish first.
            runUntil(() -> listView.getExpandableListAdapter().getGroupCount() == 1
                    && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());

            ExpandableListAdapter adapter = listView.getExpandableListAdapter();
            assertEquals(1, adapter.getGroupCount());
            // The group title carries the item count in parentheses, here 1 for Milk.
            assertEquals("Groceries (1)", groupText(listView, 0));
            assertEquals(1, adapter.getChildrenCount(0));

            // The add button only records an intent for ListEditor, so the test builds that
            // activity from the captured intent itself.
            KokoSession.tap(activity.findViewById(R.id.add_list_button));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ListEditor.class.getName(), next.getComponent().getClassName());
            ListEditor editor = Robolectric.buildActivity(ListEditor.class, next).setup().get();
            ((EditText) editor.findViewById(R.id.list_title)).setText("Hardware");
            editor.findViewById(R.id.save_list_button).performClick();
            // The editor finishes as soon as save is clicked, but the upload and the second group
            // arrive later, so both are polled.
            assertTrue(editor.isFinishing());
            runUntil(() -> lists.byTitle("Hardware") != null && listView.getExpandableListAdapter().getGroupCount() == 2);

            ListsRoutes.TodoList hardware = lists.byTitle("Hardware");
            // The list Ann made is owned by her and attached to the active Family circle.
            assertEquals(ann.id, hardware.ownerId);
            assertTrue(hardware.circles.containsKey(family[0].id));
            assertEquals(2, listView.getExpandableListAdapter().getGroupCount());
        }
    }

    /** With no lists, the empty illustration shows and the list beneath it can still be pulled to refresh. */
    @Test
    public void anEmptyListsScreenCanStillBePulledToRefresh() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            signIn(server, new BackendState.Circle[1]);
            ToDosActivity activity = Robolectric.buildActivity(ToDosActivity.class).setup().get();
            androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
            // Waits until the refresh stops, then idles once more so work queued after it runs
            // before the views are checked.
            runUntil(() -> !refresh.isRefreshing());
            shadowOf(Looper.getMainLooper()).idle();
            View empty = activity.findViewById(R.id.empty_list_illustration_section);
            assertTrue(empty.isShown());
            // The illustration took the whole screen below the Add button and left the list no height.
            assertTrue(refresh.getHeight() > 0);
        }
    }
}
