/*
 * Drives the messaging screens and MessagingService under Robolectric against a local backend
 * server that each test starts fresh. signIn creates Ann and Bob in one circle and stores Ann's
 * token as the app's credentials. Most tests first load circles through UpdateService, then open
 * the thread list or a thread screen bound to a MessagingService instance, and act through its
 * views. They then poll in 25 ms steps, for at most 200 rounds, until the backend state, the local
 * store or the app's broadcasts show the result.
 */
package com.miritec.android.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.google.gson.JsonObject;
import com.miritec.koko.KokoSession;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Message;
import com.miritec.android.core.models.gson.MessageThread;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.invite.circle_codes.CircleCodeShareActivity;
import com.miritec.android.messaging.data.MessagingHelper;
import com.miritec.android.messaging.ui.ViewThreadPeopleActivity;
import com.miritec.android.messaging.ui.message_thread_list.MessageThreadListActivity;
import com.miritec.android.messaging.ui.messagethread.MessageThreadActivity;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.utils.CloneableHashMap;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.safety.SafetyTestSupport;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

/** Messaging the circle: the thread screen sends through the bound MessagingService; threads and read receipts sync with the backend. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Backend the app reaches through the debug API URL; created in signIn and closed in stop, so
     * no backend state carries from one test to the next.
     */
    private BackendStandIn server;
    private Application app;
    /**
     * The signed-in account, Ann; other is Bob, the second member of the same circle.
     */
    private BackendState.Account user;
    private BackendState.Account other;
    /**
     * Circle created by Ann with Bob added; tests post messages into it and read its threads to
     * see what the app sent.
     */
    private BackendState.Circle circle;

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AppConfig.flagOne = true;
        // Points the app's API base URL at the local server; this has to happen before any service
        // or screen makes a request.
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        user = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        other = server.state().createAccount("Bob", "Lee", "bob@mail.example", "4155550101", "1", "secret2");
        circle = server.state().createCircle(user.id, "Family");
        circle.addMember(other.id, false);
        // Done last because the token can only be issued once Ann's account exists.
        SettingsProvider.setCredentials(app, user.id, server.state().issueToken(user.id), "Bearer");
    }

    @After
    public void stop() {
        // Closing here lets the next signIn start a new server with empty state.
        server.close();
    }

    @Test
    public void aTextFromTheThreadScreenReachesTheOtherMember() throws Exception {
        // Makes the circle known locally and active before the thread screen opens for it.
        activateCircle();
        // Bob's message creates the backend thread whose id the screen will send into.
        BackendState.Message hello = server.state().postMessage(circle, other.id, "Hello");
        // Builds by hand the client thread model the screen's intent carries, mirroring the
        // backend thread id, its latest message and both participants' names.
        MessageThread thread = new MessageThread();
        thread.id = hello.threadId;
        thread.circleId = circle.id;
        thread.message = new Message();
        thread.message.id = hello.id;
        thread.message.text = hello.text;
        thread.names = new CloneableHashMap<>();
        thread.names.put(user.id, new MessageThread.Participant("Ann Lee"));
        thread.names.put(other.id, new MessageThread.Participant("Bob Lee"));
        // A real service instance is created and its binder registered with the shadow
        // application, so the screen's bindService call is answered with it.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessagingService.class),
                service.onBind(new Intent(app, MessagingService.class)));

        MessageThreadActivity screen = Robolectric.buildActivity(MessageThreadActivity.class,
                MessageThreadActivity.createIntent(app, circle.id, thread, null, false, false, false)).setup().get();
        // Idling the main looper delivers the service connection and any posted UI work before the
        // text is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.new_message)).setText("Dinner at 7");
        screen.findViewById(R.id.send_img_button).performClick();

        // The send reaches the backend off the main thread, so the loop alternates idling the main
        // looper and sleeping until the backend holds Ann's message, giving up after 200 rounds.
        for (int i = 0; i < 200 && sentBy(user.id, "Dinner at 7") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        BackendState.MessageThread sent = sentBy(user.id, "Dinner at 7");
        // The message must land in a thread whose participants include Bob, which is what reaching
        // the other member means here.
        assertTrue(sent != null && sent.participants.contains(other.id));
        // Waits separately for the broadcast whose EXTRA_NAME is message-sent, since it can arrive
        // after the backend write.
        for (int i = 0; i < 200 && !reported("message-sent"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("the send is reported as sent", reported("message-sent") && !reported("message-fail"));
    }

    /** A thread of a circle that is no longer stored here, one of whose members has no stored name, opens titled by the names it has. */
    @Test
    public void aThreadOfACircleLeftOpensWithTheNamesItHas() throws Exception {
        activateCircle();
        MessageThread thread = new MessageThread();
        thread.id = "thread-of-a-circle-left";
        // This circle id matches no circle that activateCircle loaded.
        thread.circleId = "circle-left";
        thread.message = new Message();
        thread.message.id = "message-of-a-circle-left";
        thread.message.text = "Hello";
        thread.names = new CloneableHashMap<>();
        // Bob's name is empty, so only Ann's stored name is left to build the title; the expected
        // title is therefore "Ann".
        thread.names.put(other.id, new MessageThread.Participant(""));
        thread.names.put(user.id, new MessageThread.Participant("Ann"));
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessagingService.class),
                service.onBind(new Intent(app, MessagingService.class)));

        MessageThreadActivity screen = Robolectric.buildActivity(MessageThreadActivity.class,
                MessageThreadActivity.createIntent(app, "circle-left", thread, null, false, false, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ann", String.valueOf(screen.getSupportActionBar().getTitle()));
    }

    @Test
    public void aNewMessageToAPickedMemberStartsAThreadWithTheText() throws Exception {
        activateCircle();
        // Zero rows to wait for, because no thread exists yet.
        MessageThreadListActivity list = openThreadList(Robolectric.buildService(MessagingService.class).create().get(), 0);

        // The button only records a started intent; Robolectric does not launch the activity, so
        // the test builds the thread screen from that recorded intent.
        list.findViewById(R.id.new_message_button).performClick();
        MessageThreadActivity screen = Robolectric.buildActivity(MessageThreadActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        ViewGroup strip = screen.findViewById(R.id.people_container);
        View tile = null;
        // The loop starts at index 1, so the first child is never inspected; the later children
        // carry a FamilyMember tag naming the member they show.
        for (int i = 1; i < strip.getChildCount(); i++) {
            if (other.id.equals(((FamilyMember) strip.getChildAt(i).getTag()).id)) {
                tile = strip.getChildAt(i);
            }
        }
        // The tile shows Bob's first name only, not "Bob Lee".
        assertEquals("Bob", ((TextView) tile.findViewById(R.id.name)).getText().toString());
        tile.performClick();
        assertTrue("the picked member is marked", tile.findViewById(R.id.avatar).isSelected());

        ((EditText) screen.findViewById(R.id.new_message)).setText("First text");
        screen.findViewById(R.id.send_img_button).performClick();
        // Same polling as the first test: waits until the backend holds Ann's first message of the
        // new thread.
        for (int i = 0; i < 200 && sentBy(user.id, "First text") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull("the first text of the new thread reaches the backend", sentBy(user.id, "First text"));
    }

    @Test
    public void pickingTheMemberOfAnExistingThreadShowsItsMessages() throws Exception {
        activateCircle();
        server.state().postMessage(circle, other.id, "Running late");
        // Two rows are awaited: the thread and the end-of-list cell.
        MessageThreadListActivity list = openThreadList(updateThreads(), 2);

        KokoSession.tap(list.findViewById(R.id.new_message_button));
        MessageThreadActivity screen = Robolectric.buildActivity(MessageThreadActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ViewGroup strip = screen.findViewById(R.id.people_container);
        for (int i = 1; i < strip.getChildCount(); i++) {
            if (other.id.equals(((FamilyMember) strip.getChildAt(i).getTag()).id)) {
                strip.getChildAt(i).performClick();
            }
        }

        RecyclerView messages = screen.findViewById(R.id.message_list);
        // shows forces a measure and layout on each round, so rows bound since the last round are
        // searched too.
        for (int i = 0; i < 200 && !shows(messages, "Running late"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("the conversation with the picked member is shown", shows(messages, "Running late"));
    }

    @Test
    public void theInviteButtonOfTheMessagesListOpensTheShareScreen() throws Exception {
        // With no one else in the circle, the list offers to invite instead of to message.
        circle.members.remove(other.id);
        activateCircle();
        MessageThreadListActivity list = openThreadList(Robolectric.buildService(MessagingService.class).create().get(), 0);
        View invite = list.findViewById(R.id.empty_state_resolution_button);
        // Waits until the button has been laid out with a width, so the overlap check compares
        // real bounds.
        SafetyTestSupport.await(() -> invite.getWidth() > 0);
        assertFalse(KokoSession.overlap(invite, list.findViewById(R.id.toolbar)));
        assertFalse(list.findViewById(R.id.new_message_button).isShown());
        KokoSession.tap(invite);
        // The share screen is identified by the class name in the recorded intent.
        assertEquals(CircleCodeShareActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 1920 size so its adapter binds child
     * views, then searches the children for the text.
     */
    private static boolean shows(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return shows((View) list, text);
    }

    /**
     * Depth-first search of the view tree; contentEquals compares the CharSequence as a whole, so
     * only a TextView whose full text equals the given text counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void thePeopleScreenOfAThreadListsItsMembers() throws Exception {
        // Bob has a photo, which the thread's member strip loads (Picasso's provider created as at the app's start).
        other.avatar = server.baseUrl() + "/files/bob.jpg";
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".com.squareup.picasso");
        activateCircle();
        server.state().postMessage(circle, other.id, "Hello");
        // Two rows: the thread started by Bob's message and the end-of-list cell; child 0 is the
        // thread row.
        MessageThreadListActivity list = openThreadList(updateThreads(), 2);
        ((RecyclerView) list.findViewById(R.id.threadList)).getChildAt(0).performClick();
        MessageThreadActivity screen = Robolectric.buildActivity(MessageThreadActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        // Picking the menu item records a start of ViewThreadPeopleActivity, which is then built
        // from that intent.
        shadowOf(screen).clickMenuItem(R.id.action_view_people);
        ViewThreadPeopleActivity people = Robolectric.buildActivity(ViewThreadPeopleActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView rows = people.findViewById(android.R.id.list);
        Set<String> names = new HashSet<>();
        // Each row is built straight from the adapter, so every participant is read whether or not
        // the ListView has laid it out.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.participant)).getText().toString());
        }
        // Compared as a set, so the order of the rows does not matter.
        assertEquals(Set.of("Ann Lee", "Bob Lee"), names);
    }

    /** Bob's check-in shows in the thread under its fields, and a finger on its heart sends Ann's reaction. */
    @Test
    public void aFingerOnTheHeartOfACheckInInTheThreadSendsAReaction() throws Exception {
        activateCircle();
        BackendState.Message checkIn = server.state().postMessage(circle, other.id, "Bob checked in");
        // These two fields make Bob's plain message the check-in the thread renders, placed at
        // Home.
        checkIn.intention = "map";
        checkIn.location = Life360Platform.getGson().fromJson("{\"latitude\":37.77,\"longitude\":-122.42,\"name\":\"Home\"}", JsonObject.class);
        MessageThreadActivity screen = openFirstThread();
        // A one-element array lets the lambda store the view it finds, since a local captured by a
        // lambda must be effectively final.
        View[] heart = new View[1];
        // Waits for a visible reaction view that has a drawable and a nonzero height, meaning it
        // has been bound and laid out.
        SafetyTestSupport.await(() -> (heart[0] = KokoSession.first(screen.findViewById(R.id.message_list), v -> v.getId() == R.id.reaction && v.isShown()
                && ((android.widget.ImageView) v).getDrawable() != null)) != null && heart[0].getHeight() > 0);
        assertTrue("the check-in's heart shows in the thread", heart[0] != null && heart[0].getHeight() > 0);

        KokoSession.touch(screen.getWindow().getDecorView(), heart[0]);
        // The reaction is recognised by its broadcast: an action ending in ACTION_REACTION that
        // carries the check-in's message id.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> String.valueOf(sent.getAction()).endsWith("ACTION_REACTION")
                && checkIn.id.equals(sent.getStringExtra("EXTRA_MESSAGE_ID"))));
    }

    /** The thread's camera button shows the camera art and, pressed by a finger, offers to pick a photo. */
    @Test
    public void theCameraButtonOfAThreadShowsItsArtAndOffersAPhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activateCircle();
        server.state().postMessage(circle, other.id, "Hello");
        MessageThreadActivity screen = openFirstThread();
        View camera = screen.findViewById(R.id.photo_img_button);
        // getCreatedFromResId tells which drawable resource the button's background was loaded
        // from.
        assertEquals(R.drawable.ic_camera, shadowOf(camera.getBackground()).getCreatedFromResId());

        KokoSession.touch(screen.getWindow().getDecorView(), camera);
        // A chooser intent is what offering to pick a photo looks like from outside the screen.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
    }

    /** The first thread of the messages list, opened from its row as the list opens it. */
    private MessageThreadActivity openFirstThread() throws Exception {
        // Two rows, the thread and the end-of-list cell; child 0 is the thread row clicked below.
        MessageThreadListActivity list = openThreadList(updateThreads(), 2);
        ((RecyclerView) list.findViewById(R.id.threadList)).getChildAt(0).performClick();
        return Robolectric.buildActivity(MessageThreadActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** A check-in reaction in a thread the backend returns: the messages list's preview names who reacted. */
    @Test
    public void theMessagesListPreviewOfACheckInReactionNamesItsSender() throws Exception {
        activateCircle();
        // Bob's CheckInReaction message, with directObject Home and Ann in messageObjects; the
        // preview must name both the sender, Bob Lee, and the place, Home.
        String json = "{\"id\":\"t1\",\"circleId\":\"" + circle.id + "\",\"names\":{\"" + user.id + "\":{\"name\":\"Ann Lee\"},\""
                + other.id + "\":{\"name\":\"Bob Lee\"}},\"message\":{\"id\":\"m1\",\"threadId\":\"t1\",\"senderId\":\"" + other.id
                + "\",\"senderName\":\"Bob Lee\",\"text\":\"Bob reacted\",\"timestamp\":1700000000,\"interfaces\":[\"act\"],"
                + "\"actionKey\":\"CheckInReaction\",\"directObject\":\"Home\",\"messageObjects\":{\"" + user.id + "\":\"Ann Lee\"}}}";
        // Inserted straight into the local store rather than posted to the backend, so the list
        // reads it from the store.
        MessagingHelper.getInstance(app).insertThread(Life360Platform.getGson().fromJson(json, MessageThread.class));

        // One row is awaited, for the inserted thread.
        MessageThreadListActivity list = openThreadList(Robolectric.buildService(MessagingService.class).create().get(), 1);
        RecyclerView threads = list.findViewById(R.id.threadList);
        String preview = ((TextView) threads.getChildAt(0).findViewById(R.id.last_message)).getText().toString();
        assertTrue(preview, preview.contains("Bob Lee") && preview.contains("Home"));
    }

    /** Loads the user's circles from the backend and makes the circle the active one. */
    private void activateCircle() throws Exception {
        // Starts UpdateService with the all-circles intent, then polls until the circle is stored
        // locally, because the fetch completes off the main thread.
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        for (int i = 0; i < 200 && CirclesManager.getInstance(app).getCircle(circle.id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Activation happens only after the circle exists locally.
        CirclesManager.getInstance(app).setActiveCircleById(circle.id);
    }

    /**
     * Searches every broadcast the app has sent so far for one whose EXTRA_NAME extra equals the
     * event name.
     */
    private boolean reported(String event) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> event.equals(sent.getStringExtra("EXTRA_NAME")));
    }

    /** The backend thread holding a message with this sender and text, or null. */
    private BackendState.MessageThread sentBy(String senderId, String text) {
        // Locks the server state because the server's own threads may add messages while the test
        // walks the lists.
        synchronized (server.state()) {
            for (BackendState.MessageThread thread : circle.threads) {
                for (BackendState.Message message : thread.messages) {
                    if (message.senderId.equals(senderId) && message.text.equals(text)) {
                        return thread;
                    }
                }
            }
            return null;
        }
    }

    @Test
    public void readingAMessageSendsItsReadReceipt() throws Exception {
        BackendState.Message hello = server.state().postMessage(circle, other.id, "Hello");
        MessageThread thread = new MessageThread();
        thread.id = hello.threadId;
        thread.circleId = circle.id;
        // Stores the thread locally, with only its id and circle, before the message is marked
        // read.
        MessagingHelper.getInstance(app).insertThread(thread);
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onBind(new Intent(app, MessagingService.class));

        service.markMessageRead(hello.threadId, hello.id, circle.id);

        // Polls only the backend's readBy set for Ann's id, sleeping between checks, without
        // idling the main looper.
        for (int i = 0; i < 200 && !hello.readBy.contains(user.id); i++) {
            Thread.sleep(25);
        }
        assertTrue(hello.readBy.contains(user.id));
    }

    @Test
    public void aThreadUpdateBringsInTheCirclesNewMessages() throws Exception {
        server.state().postMessage(circle, other.id, "Running late");

        // Bob's one message should become one stored thread and one unread, undismissed message
        // for the circle.
        updateThreads();

        MessagingHelper store = MessagingHelper.getInstance(app);
        assertEquals(1, store.getUnreadCountNotDismissed(circle.id));
        // try-with-resources closes the cursor once the count is read.
        try (Cursor threads = store.getThreadsForCircle(circle.id)) {
            assertEquals(1, threads.getCount());
        }
    }

    @Test
    public void aNewMessageRaisesTheCirclesUnreadBadgeCount() throws Exception {
        server.state().postMessage(circle, other.id, "Running late");

        updateThreads();

        MessagingHelper store = MessagingHelper.getInstance(app);
        // The cached count is polled on its own because updateThreads waits only for the stored
        // unread count, and the cached one can change later.
        for (int i = 0; i < 200 && store.getCachedUnreadCount(circle.id) == 0; i++) {
            Thread.sleep(25);
        }
        assertEquals("the count the drawer and the circle switcher show", 1, store.getCachedUnreadCount(circle.id));
    }

    @Test
    public void aThreadDeletedFromTheMessagesListLeavesTheListAndTheBackend() throws Exception {
        activateCircle();
        BackendState.Message hello = server.state().postMessage(circle, other.id, "Hello");
        MessageThreadListActivity list = openThreadList(updateThreads(), 2);
        RecyclerView threads = list.findViewById(R.id.threadList);
        // The end-of-list cell is a child too, so one thread gives two children.
        assertEquals("the thread and the end-of-list cell", 2, threads.getChildCount());
        // The threads lie below the toolbar and its up arrow, and the empty state's invite is hidden.
        assertFalse(KokoSession.overlap(threads, list.findViewById(R.id.toolbar)));
        assertFalse(list.findViewById(R.id.empty_state_resolution_button).isShown());
        // The long press opens a confirmation dialog; its positive button confirms the delete.
        threads.getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // circle.threads holds the single thread created by Bob's message.
        BackendState.MessageThread deleted = circle.threads.get(0);
        // Waits for both results: the list down to its end-of-list cell, and the backend thread
        // listing Ann in hiddenFor.
        for (int i = 0; i < 200 && (threads.getAdapter().getItemCount() > 1 || !deleted.hiddenFor.contains(user.id)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("only the end-of-list cell", 1, threads.getAdapter().getItemCount());
        // The thread stays in the backend's list, hidden for Ann, rather than being removed.
        assertTrue(deleted.id.equals(hello.threadId) && deleted.hiddenFor.contains(user.id));
    }

    @Test
    public void anUnreadThreadDeletedFromTheMessagesListLeavesTheBadgeCount() throws Exception {
        activateCircle();
        server.state().postMessage(circle, other.id, "Hello");
        RecyclerView threads = openThreadList(updateThreads(), 2).findViewById(R.id.threadList);
        MessagingHelper store = MessagingHelper.getInstance(app);
        // Waits for the badge to reach 1 first, so the later drop to 0 comes from the delete and
        // not from a count that was never cached.
        for (int i = 0; i < 200 && store.getCachedUnreadCount(circle.id) == 0; i++) {
            Thread.sleep(25);
        }
        threads.getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Waits until the list has lost the thread and the cached count is back to zero.
        for (int i = 0; i < 200 && (threads.getAdapter().getItemCount() > 1 || store.getCachedUnreadCount(circle.id) > 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("only the end-of-list cell", 1, threads.getAdapter().getItemCount());
        assertEquals("the count the drawer and the circle switcher show", 0, store.getCachedUnreadCount(circle.id));
    }

    /** The messages list as the app opens it, bound to the service, once it shows the given number of rows. */
    private MessageThreadListActivity openThreadList(MessagingService service, int rows) throws Exception {
        // The binder is registered before the activity is built, so the list's bind is answered
        // with this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessagingService.class),
                service.onBind(new Intent(app, MessagingService.class)));
        MessageThreadListActivity list = Robolectric.buildActivity(MessageThreadListActivity.class,
                MessageThreadListActivity.createIntent(app)).setup().get();
        RecyclerView threads = list.findViewById(R.id.threadList);
        // rows counts the recycler view's children, end-of-list cell included; if the count is
        // never reached, the list is returned anyway after 200 rounds.
        for (int i = 0; i < 200 && threads.getChildCount() < rows; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return list;
    }

    /** Runs the thread update that the app's request starts and waits until the circle's unread message is stored. */
    private MessagingService updateThreads() throws Exception {
        // requestThreadUpdate only starts the service, which Robolectric records without running
        // it; the recorded intent is found and the service is run with it by hand.
        MessagingService.requestThreadUpdate(app);
        shadowOf(Looper.getMainLooper()).idle();
        // orElseThrow fails the test when no started intent for MessagingService has an action
        // ending in ACTION_UPDATE_THREADS.
        Intent update = shadowOf(app).getAllStartedServices().stream()
                .filter(started -> MessagingService.class.getName().equals(started.getComponent().getClassName())
                        && started.getAction().endsWith(".MessagingService.ACTION_UPDATE_THREADS"))
                .findFirst().orElseThrow();
        MessagingService service = Robolectric.buildService(MessagingService.class, update).create().startCommand(0, 1).get();

        // Waits only until at least one unread message is stored; every test that calls this
        // helper posts a message from Bob first.
        for (int i = 0; i < 200 && MessagingHelper.getInstance(app).getUnreadCountNotDismissed(circle.id) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The service that ran the update is returned so openThreadList can bind the list to that
        // same instance.
        return service;
    }
}
