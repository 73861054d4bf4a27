/*
 * Shows one message thread, or a compose screen for a new one, and sends messages through a bound
 * MessagingService. The launch intent sets the circle, the participant map and whether the member
 * selector and keyboard appear; onStart binds the service and onStop unbinds it and destroys
 * loader 0. When no thread id is known, ThreadIdTask asks the service for one and restarts loader
 * 0, whose MessagesLoader cursor reaches onLoadFinished, where the scroll position is kept, new
 * rows go to MessagesAdapter and read receipts are sent. Broadcasts naming this thread reload the
 * cursor or refresh typing indicators.
 */
package com.miritec.android.ui.messages;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.KeyboardPresence;
import com.miritec.android.models.gson.Message;
import com.miritec.android.models.gson.MessageThread;
import com.miritec.android.managers.ActionRequestSender;
import com.miritec.android.services.MessagingService;
import com.miritec.android.ui.BackgroundTask;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.ui.views.RoundAvatarView;
import com.miritec.android.utils.ActivityTracker;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.KeyboardUtils;
import com.miritec.android.utils.ParticipantMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageThreadActivity extends NewBaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Every use in this class checks it for null first, since no service may be bound yet.
     */
    MessagingService messagingService;
    private boolean showMemberSelector;
    private boolean showKeyboard;
    private MessagesLoader messagesLoader;
    /**
     * Set by onLoadFinished; onResume forces a reload only after data has arrived once.
     */
    private boolean dataLoaded;
    private String currentUserId;
    String circleId;
    String threadId;
    /**
     * Recipients keyed by member id; shared by the selector, the title, the adapter's participant
     * count and both send paths.
     */
    ParticipantMap<String, MessageThread.Participant> participants;
    Message lastMessage;
    /**
     * Cursor from the previous load, kept to compare counts and ids with the next one.
     */
    private Cursor cursor;
    /**
     * Id and sender of the last row of the latest cursor; used to spot appended rows and to send a
     * read receipt only once per new last message.
     */
    private String lastMessageId;
    private String lastSenderId;
    HorizontalScrollView peopleScrollView;
    LinearLayout peopleContainer;
    /**
     * Avatar of the selector's everyone item; selectEveryone and populatePeople mark it selected.
     */
    RoundAvatarView everyoneAvatar;
    MessagesAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Position and view top saved in onLoadFinished and reapplied by ScrollingLayoutManager when
     * no scroll to bottom is pending; scrollPosition is -1 when the old first row was not found.
     */
    private int scrollPosition;
    private int scrollOffset;
    private RecyclerView recyclerView;
    private Message contextMessage;
    EditText messageInput;
    TextView sendButton;
    /**
     * Starts true so the first layout shows the newest message; sendMessage sets it true again.
     */
    boolean pendingScrollToBottom = true;
    private ServiceConnection serviceConnection = new ThreadServiceConnection(this);
    private View.OnClickListener peopleClickListener = new PeopleClickListener(this);
    private RecyclerView.OnScrollListener scrollListener = new MessagesScrollListener(this);
    private MessagesAdapter.Listener adapterListener = new MessagesAdapterListener(this);
    private TextWatcher inputWatcher = new MessageInputWatcher(this);
    Runnable hidePeopleRunnable = new HidePeopleRunnable(this);
    private View.OnClickListener sendClickListener = new SendClickListener(this);
    private TextView.OnEditorActionListener editorActionListener = new SendEditorActionListener(this);
    private BackgroundTask.BackgroundTaskListener<Message> sendCallback = new SendMessageCallback(this);

    /**
     * Resolves the thread id for the current circle and participants off the main thread and
     * restarts loader 0 when the id changes.
     */
    class ThreadIdTask extends AsyncTask<Void, Void, String> {
        ThreadIdTask() {
        }

        @Override
        protected void onPreExecute() {
            // Clearing the id first means any non-empty result differs from it and restarts the
            // loader, unless threadId was set again meanwhile.
            MessageThreadActivity.this.threadId = null;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Without a bound service the result is null, which leaves the loader untouched.
            if (MessageThreadActivity.this.messagingService != null) {
                return MessageThreadActivity.this.messagingService.resolveThreadName(MessageThreadActivity.this.circleId, MessageThreadActivity.this.participants);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String threadId) {
            onThreadIdResolved(threadId);
        }

        protected void onThreadIdResolved(String threadId) {
            // The service is told the current thread only while the activity is resumed, as
            // onResume and onPause also do.
            if (MessageThreadActivity.this.messagingService != null && MessageThreadActivity.this.isRezumed()) {
                if (!TextUtils.isEmpty(MessageThreadActivity.this.threadId)) {
                    MessageThreadActivity.this.messagingService.clearCurrentThreadId(MessageThreadActivity.this.threadId);
                }
                if (!TextUtils.isEmpty(threadId)) {
                    MessageThreadActivity.this.messagingService.setCurrentThreadId(threadId);
                }
            }
            // A null or unchanged result leaves the loader alone; TextUtils.equals treats two
            // nulls as equal.
            if (!TextUtils.equals(MessageThreadActivity.this.threadId, threadId)) {
                MessageThreadActivity.this.threadId = threadId;
                MessageThreadActivity.this.getSupportLoaderManager().restartLoader(0, null, MessageThreadActivity.this);
            }
        }
    }

    /**
     * Sends the first message of a conversation with no known thread id, passing a null thread id
     * to the service, and reports to sendCallback.
     */
    private class SendMessageTask extends BackgroundTask {
        private String circleId;
        private String text;
        private ParticipantMap<String, MessageThread.Participant> participants;

        public SendMessageTask(String circleId, ParticipantMap<String, MessageThread.Participant> participants, String text) {
            super(MessageThreadActivity.this, MessageThreadActivity.this.sendCallback);
            this.circleId = circleId;
            this.participants = participants;
            this.text = text;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Bridges BackgroundTask's untyped signature to the typed sendInBackground.
            return sendInBackground((Void[]) params);
        }

        protected Message sendInBackground(Void... params) {
            Message message = null;
            if (MessageThreadActivity.this.messagingService != null) {
                message = MessageThreadActivity.this.messagingService.createMessage(this.circleId, null, this.participants.getIds(), this.text);
            }
            // No service, no message or a message not marked sent each lead to setError with a
            // null exception.
            if (MessageThreadActivity.this.messagingService == null || message == null || !message.sent) {
                setError((Exception) null);
            }
            return message;
        }
    }

    /**
     * Layout manager whose overridden a and c first run the base code and then call scrollToBottom
     * while pendingScrollToBottom is set.
     */
    private class ScrollingLayoutManager extends LinearLayoutManager {
        public ScrollingLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void a(RecyclerView recyclerView, int dx, int dy) {
            super.a(recyclerView, dx, dy);
            if (MessageThreadActivity.this.pendingScrollToBottom) {
                MessageThreadActivity.this.scrollToBottom();
            }
        }

        @Override
        public void c(RecyclerView recyclerView) {
            super.c(recyclerView);
            if (MessageThreadActivity.this.pendingScrollToBottom) {
                MessageThreadActivity.this.scrollToBottom();
            } else {
                // Otherwise the scrollPosition and scrollOffset saved by onLoadFinished are passed
                // back to the layout manager.
                MessageThreadActivity.this.layoutManager.a(MessageThreadActivity.this.scrollPosition, MessageThreadActivity.this.scrollOffset);
            }
        }
    }

    /**
     * Opens through MainMapActivity with a compose intent for no particular circle.
     */
    public static void openFromMap(Context context) {
        MainMapActivity.startWithIntent(context, buildCircleIntent(context, null));
    }

    public static void launchCompose(Context context) {
        context.startActivity(createIntent(context, null, null, null, true, true));
    }

    public static void launchForCircle(Context context, String circleId) {
        context.startActivity(createIntent(context, circleId, null, null, true, true));
    }

    public static void launchForParticipant(Context context, String circleId, String participantId, boolean showKeyboard) {
        context.startActivity(createIntent(context, circleId, null, participantId, false, showKeyboard));
    }

    public static void launchForThread(Context context, MessageThread thread, boolean showKeyboard) {
        context.startActivity(createIntent(context, null, thread, null, false, showKeyboard));
    }

    public static Intent buildCircleIntent(Context context, String circleId) {
        return ActivityTracker.withCircleId(createIntent(context, circleId, null, null, true, true), circleId);
    }

    /**
     * Empty circle or participant ids are left out of the extras, so onCreate falls back to the
     * active circle and builds the recipients itself.
     */
    public static Intent createIntent(Context context, String circleId, MessageThread thread, String participantId, boolean showMemberSelector, boolean showKeyboard) {
        Intent intent = new Intent(context, MessageThreadActivity.class);
        intent.putExtra("EXTRA_SHOW_MEMBER_SELECTOR", showMemberSelector);
        intent.putExtra("EXTRA_SHOW_KEYBOARD", showKeyboard);
        if (!TextUtils.isEmpty(circleId)) {
            intent.putExtra("EXTRA_CIRCLE_ID", circleId);
        }
        if (thread != null) {
            intent.putExtra("EXTRA_MESSAGE_THREAD", thread);
        }
        if (!TextUtils.isEmpty(participantId)) {
            intent.putExtra("EXTRA_PARTICIPANT_ID", participantId);
        }
        return intent;
    }

    public static PendingIntent createPendingIntent(Context context, MessageThread thread) {
        Intent intent = createIntent(context, thread.circleId, thread, null, false, false);
        // The thread id goes in as a category so each thread gets its own PendingIntent; matching
        // ignores extras, so with request code 0 and FLAG_UPDATE_CURRENT threads would otherwise
        // share and overwrite one.
        intent.addCategory(thread.id);
        ActivityTracker.withCircleId(intent, thread.circleId);
        // addNextIntentWithParentStack puts the declared parent activities below this one, so Back
        // from the notification leads into the app.
        return TaskStackBuilder.create(context).addNextIntentWithParentStack(intent).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean keyboard;
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The selector shows by default, both with no extras and with the flag absent, while the
        // keyboard flag defaults to false.
        this.showMemberSelector = extras == null || extras.getBoolean("EXTRA_SHOW_MEMBER_SELECTOR", true);
        if (extras != null && extras.getBoolean("EXTRA_SHOW_KEYBOARD", false)) {
            keyboard = true;
        } else {
            keyboard = false;
        }
        this.showKeyboard = keyboard;
        this.currentUserId = UserManager.getInstance(this).getUserId();
        MessageThread thread;
        // A thread passed in supplies id, circle and participants at once; otherwise they are
        // assembled from the single ids and the circle store.
        if (extras.containsKey("EXTRA_MESSAGE_THREAD")) {
            thread = (MessageThread) extras.getParcelable("EXTRA_MESSAGE_THREAD");
            this.threadId = thread.id;
            this.circleId = thread.circleId;
            this.participants = thread.names;
        } else {
            this.participants = new ParticipantMap<>();
            if (extras != null) {
                this.circleId = extras.getString("EXTRA_CIRCLE_ID");
                this.threadId = extras.getString("EXTRA_THREAD_ID");
                Circle circle = CircleStore.getInstance(this).getCircle(this.circleId);
                // A participant id counts only when both the circle and that member are found; the
                // entry uses the member's first name.
                if (circle != null && extras.containsKey("EXTRA_PARTICIPANT_ID")) {
                    String participantId = extras.getString("EXTRA_PARTICIPANT_ID");
                    FamilyMember member = circle.getFamilyMember(participantId);
                    if (member != null) {
                        this.participants.put(participantId, new MessageThread.Participant(member.getFirstName()));
                    }
                }
            }
            if (TextUtils.isEmpty(this.circleId)) {
                this.circleId = CircleStore.getInstance(this).getActiveCircleId();
            }
            // With neither a thread nor a chosen person, every member of the active circle except
            // the current user and those not connected or invited becomes a recipient, the same
            // filter populatePeople applies.
            if (TextUtils.isEmpty(this.threadId) && this.participants.size() == 0) {
                Circle circle2 = CircleStore.getInstance(this).getActiveCircle();
                if (circle2 != null) {
                    List<FamilyMember> familyMembers = circle2.getFamilyMembers();
                    String userId = UserManager.getInstance(this).getUserId();
                    for (FamilyMember familyMember : familyMembers) {
                        if (!userId.equals(familyMember.id) && !familyMember.getState().equals(FamilyMember.State.NOT_CONNECTED) && !familyMember.getState().equals(FamilyMember.State.INVITED)) {
                            this.participants.put(familyMember.id, new MessageThread.Participant(familyMember.firstName));
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(this.threadId)) {
            this.participants.size();
        }
        // Analytics separates opening an existing thread from composing a new one.
        if (!TextUtils.isEmpty(this.threadId)) {
            Analytics.track("messages-thread", new Object[0]);
        } else {
            Analytics.track("messages-compose", new Object[0]);
        }
        this.adapter = new MessagesAdapter(this, this.participants.size(), null);
        this.adapter.setListener(this.adapterListener);
        setupViews();
    }

    @Override
    public int getLayout() {
        return R.layout.message_thread;
    }

    /**
     * The selector views are looked up only when the selector shows, so peopleScrollView and
     * peopleContainer stay null otherwise; hidePeopleSelector guards on the same flag.
     */
    public void setupViews() {
        if (this.showMemberSelector) {
            this.peopleScrollView = (HorizontalScrollView) findViewById(R.id.people_scrollview);
            this.peopleScrollView.setVisibility(0);
            this.peopleContainer = (LinearLayout) findViewById(R.id.people_container);
            populatePeople();
        }
        this.recyclerView = (RecyclerView) findViewById(android.R.id.list);
        this.layoutManager = new ScrollingLayoutManager(this);
        this.layoutManager.a(true);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setOnScrollListener(this.scrollListener);
        this.recyclerView.setAdapter(this.adapter);
        this.messageInput = (EditText) findViewById(R.id.new_message);
        this.messageInput.addTextChangedListener(this.inputWatcher);
        this.messageInput.setOnEditorActionListener(this.editorActionListener);
        if (this.showKeyboard) {
            KeyboardUtils.showKeyboard(this.messageInput);
        }
        this.sendButton = (TextView) findViewById(R.id.send);
        this.sendButton.setOnClickListener(this.sendClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.thread_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the menu hidden: the people action appears only for a known
        // thread, once the selector is gone and with at least one participant; sendMessage calls
        // supportInvalidateOptionsMenu to recheck this.
        return !TextUtils.isEmpty(this.threadId) && !this.showMemberSelector && this.participants != null && this.participants.size() > 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_view_people) {
            ViewThreadPeopleActivity.start(this, this.participants);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The long-pressed view carries its Message as tag, which onContextItemSelected then acts
        // on.
        this.contextMessage = (Message) v.getTag();
        getMenuInflater().inflate(R.menu.message_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (this.contextMessage != null) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    if (this.messagingService != null) {
                        this.messagingService.onMessageEvent(this.threadId, this.contextMessage.id);
                    }
                    return true;
                case R.id.action_copy:
                    KeyboardUtils.copyToClipboard((Context) this, this.contextMessage.text);
                    return true;
                // Any other item drops the stored message and leaves handling to the base class.
                default:
                    this.contextMessage = null;
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding here and unbinding in onStop keeps the service bound only while the activity is
        // started.
        MessagingService.bind(this, this.serviceConnection);
    }

    @Override
    public void onStop() {
        super.onStop();
        getSupportLoaderManager().destroyLoader(0);
        MessagingService.unbind(this, this.serviceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        getWindow().setSoftInputMode(16);
        // Without a thread id a ThreadIdTask resolves one; with one, the service is told the
        // current thread and, once data has arrived, typing indicators and the cursor are
        // refreshed.
        if (TextUtils.isEmpty(this.threadId)) {
            new ThreadIdTask().execute(new Void[0]);
        } else {
            if (this.messagingService != null) {
                this.messagingService.setCurrentThreadId(this.threadId);
            }
            if (this.dataLoaded && this.messagesLoader != null) {
                refreshKeyboardPresence();
                this.messagesLoader.forceLoad();
            }
        }
        ActionRequestSender.notifyCircleViewed(this, this.circleId);
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().setSoftInputMode(32);
        // Undoes the setCurrentThreadId made in onResume or ThreadIdTask, when there is a thread
        // and a service.
        if (!(TextUtils.isEmpty(this.threadId) || this.messagingService == null)) {
            this.messagingService.clearCurrentThreadId(this.threadId);
        }
    }

    @Override
    protected void invalidateData(Intent intent) {
        String action = intent.getAction();
        // Only broadcasts whose EXTRA_THREAD_ID equals this thread count; actions are matched by
        // suffix, so any prefix before it is accepted.
        if (!(action == null || TextUtils.isEmpty(this.threadId) || !intent.hasExtra("EXTRA_THREAD_ID") || !this.threadId.equals(intent.getStringExtra("EXTRA_THREAD_ID")))) {
            if (action.endsWith(".MessagingService.MESSAGING_UPDATE")) {
                this.messagesLoader.forceLoad();
            } else if (action.endsWith(".MessagingService.MESSAGING_KEYBOARD_PRESENCE_UPDATE")) {
                refreshKeyboardPresence();
            }
        }
    }

    @Override
    protected String[] getActionListenerList() {
        // The same two suffixes that invalidateData matches with endsWith.
        return new String[]{".MessagingService.MESSAGING_UPDATE", ".MessagingService.MESSAGING_KEYBOARD_PRESENCE_UPDATE"};
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // While the selector is shown, the title and the adapter's participant count are refreshed
        // from the current participants before loading.
        if (this.showMemberSelector) {
            updateTitle();
            this.adapter.setParticipantCount(this.participants.size());
        }
        refreshKeyboardPresence();
        // Kept so onResume and invalidateData can force a reload of the same loader.
        this.messagesLoader = new MessagesLoader(this, this.threadId);
        return this.messagesLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        boolean update = true;
        this.dataLoaded = true;
        // Row counts of the old and new cursor; a null cursor counts as zero.
        int previousCount = this.cursor != null ? this.cursor.getCount() : 0;
        int count = cursor != null ? cursor.getCount() : 0;
        // When the view should not jump to the bottom, the message at the position from
        // layoutManager.h() in the old cursor is found again in the new one so the same message
        // stays in view.
        if (!this.pendingScrollToBottom && this.adapter.getItemCount() > 0) {
            String firstId;
            int first = this.layoutManager.h();
            this.scrollPosition = -1;
            if (this.cursor.moveToPosition(first)) {
                firstId = Message.getId(this.cursor);
            } else {
                firstId = null;
            }
            if (!TextUtils.isEmpty(firstId)) {
                // Find the previously first visible message in the new cursor to keep the scroll position
                for (int position = (count - previousCount) + first; position >= 0; position--) {
                    // The search starts at first shifted by the number of added rows and walks
                    // down to 0; e.g. previousCount 20, count 25 and first 3 test positions 8, 7
                    // and so on down to 0.
                    if (cursor.moveToPosition(position) && firstId.equals(Message.getId(cursor))) {
                        this.scrollPosition = position;
                        break;
                    }
                }
            }
            int offset;
            // Without a match both saved values are -1; with one, the offset is the top of the
            // view layoutManager.b returns for the old position.
            if (this.scrollPosition != -1) {
                offset = this.layoutManager.b(first).getTop();
            } else {
                offset = -1;
            }
            this.scrollOffset = offset;
        }
        this.cursor = cursor;
        // update stays true only when rows were added and the new cursor still has the old last
        // message at index previousCount - 1, so rows were appended after it; e.g. 10 old rows
        // ending in X and 12 new rows with X at index 9 give setCursor(cursor, 2). With
        // previousCount 0, moveToPosition(-1) fails and the whole cursor is set.
        if (count <= previousCount || !cursor.moveToPosition(previousCount - 1) || !Message.getId(cursor).equals(this.lastMessageId)) {
            update = false;
        }
        if (update) {
            this.adapter.setCursor(cursor, count - previousCount);
        } else {
            this.adapter.setCursor(cursor);
        }
        // The newest row is the last one; a read receipt goes out only when its id is new and
        // someone other than the current user sent it.
        if (cursor != null && cursor.moveToPosition(count - 1)) {
            this.lastSenderId = Message.getSenderId(cursor);
            String messageId = Message.getId(cursor);
            if (this.messagingService != null && !messageId.equals(this.lastMessageId) && !this.lastSenderId.equals(this.currentUserId)) {
                this.messagingService.sendReadReceipt(this.threadId, messageId);
            }
            this.lastMessageId = messageId;
        } else {
            // A null or empty cursor resets both, so the next message that arrives counts as new.
            this.lastMessageId = null;
            this.lastSenderId = null;
        }
        if (!(TextUtils.isEmpty(this.threadId) || TextUtils.isEmpty(this.lastMessageId) || this.messagingService == null)) {
            this.messagingService.dispatchMessageEvent(this.threadId, this.lastMessageId, this.lastSenderId);
        }
        // lastMessage holds the cursor's first row, whose id markThreadRead passes on.
        if (cursor == null || !cursor.moveToFirst()) {
            this.lastMessage = null;
        } else {
            this.lastMessage = new Message(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor from the adapter when the loader is reset, such as by destroyLoader in
        // onStop.
        this.adapter.setCursor((Cursor) null);
    }

    /**
     * Builds the action bar title from at most the first two participants in map order, taking
     * each name from the participant or else from the circle member's first name; entries without
     * a name still count toward the two.
     */
    private void updateTitle() {
        Circle circle = CircleStore.getInstance(this).getCircle(this.circleId);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (Map.Entry<String, MessageThread.Participant> entry : this.participants.entrySet()) {
            MessageThread.Participant participant = entry.getValue();
            String str = null;
            if (participant != null) {
                str = participant.name;
            }
            if (TextUtils.isEmpty(str) && circle != null) {
                FamilyMember familyMember = circle.getFamilyMember(entry.getKey());
                if (familyMember != null) {
                    str = familyMember.firstName;
                }
            }
            if (!TextUtils.isEmpty(str)) {
                sb.append(str).append(", ");
            }
            i++;
            if (i >= 2) {
                break;
            }
        }
        String title = sb.toString();
        int length = title.length();
        // A title longer than two characters holds at least one name with its trailing ", ". With
        // more than two participants the plus_x text follows that separator; otherwise the
        // separator is cut. E.g. Ann, Bob and Cy give "Ann, Bob, " plus plus_x with 1, and Ann
        // alone gives "Ann".
        if (length > 2) {
            int extra = this.participants.size() - 2;
            if (extra > 0) {
                title = title + String.format(getString(R.string.plus_x), new Object[]{Integer.valueOf(extra)});
            } else {
                title = title.substring(0, length - 2);
            }
            getSupportActionBar().setTitle(title);
            return;
        }
        // No usable name leaves the title empty.
        getSupportActionBar().setTitle("");
    }

    /**
     * Fills the selector with an everyone item followed by one item per member of the active
     * circle, first removing the current user and members not connected or invited from the list
     * returned by getFamilyMembers through its iterator.
     */
    private void populatePeople() {
        this.peopleContainer.removeAllViews();
        String userId = UserManager.getInstance(this).getUserId();
        List<FamilyMember> familyMembers = CircleStore.getInstance(this).getActiveCircle().getFamilyMembers();
        Iterator<FamilyMember> i = familyMembers.iterator();
        while (i.hasNext()) {
            FamilyMember familyMember = i.next();
            if (userId.equals(familyMember.id) || familyMember.getState().equals(FamilyMember.State.NOT_CONNECTED) || familyMember.getState().equals(FamilyMember.State.INVITED)) {
                i.remove();
            }
        }
        boolean allPeopleSelected = false;
        LayoutInflater inflater = LayoutInflater.from(this);
        View peopleItem = inflater.inflate(R.layout.message_thread_people_item, this.peopleContainer, false);
        this.everyoneAvatar = (RoundAvatarView) peopleItem.findViewById(R.id.avatar);
        this.everyoneAvatar.setFamilyMembers(familyMembers);
        ((TextView) peopleItem.findViewById(R.id.name)).setText(getString(R.string.everyone));
        // Everyone shows as selected when the recipient count equals the filtered member count,
        // and individual avatars are then left unselected.
        if (this.participants.size() == familyMembers.size()) {
            allPeopleSelected = true;
        }
        if (allPeopleSelected) {
            this.everyoneAvatar.setSelected(true);
        }
        peopleItem.setOnClickListener(this.peopleClickListener);
        // The everyone item is tagged with a placeholder FamilyMember built with "*"; every other
        // item's tag is its member, which selectEveryone reads back.
        peopleItem.setTag(new FamilyMember(null, null, "*"));
        this.peopleContainer.addView(peopleItem);
        for (FamilyMember familyMember2 : familyMembers) {
            if (!userId.equals(familyMember2.getId())) {
                peopleItem = inflater.inflate(R.layout.message_thread_people_item, this.peopleContainer, false);
                RoundAvatarView avatar = (RoundAvatarView) peopleItem.findViewById(R.id.avatar);
                avatar.setFamilyMember(familyMember2);
                ((TextView) peopleItem.findViewById(R.id.name)).setText(familyMember2.getFirstName());
                if (!allPeopleSelected && this.participants.containsKey(familyMember2.getId())) {
                    avatar.setSelected(true);
                }
                peopleItem.setTag(familyMember2);
                peopleItem.setOnClickListener(this.peopleClickListener);
                this.peopleContainer.addView(peopleItem);
            }
        }
    }

    /**
     * Replaces the recipients with every member shown in the selector and leaves only the everyone
     * avatar selected; it relies on populatePeople having put the everyone item at child 0.
     */
    final void selectEveryone() {
        this.participants.clear();
        this.everyoneAvatar.setSelected(true);
        int count = this.peopleContainer.getChildCount();
        // Child 0 is the "everyone" item
        for (int i = 1; i < count; i++) {
            View peopleItem = this.peopleContainer.getChildAt(i);
            FamilyMember member = (FamilyMember) peopleItem.getTag();
            this.participants.put(member.id, new MessageThread.Participant(member.firstName));
            ((RoundAvatarView) peopleItem.findViewById(R.id.avatar)).setSelected(false);
        }
    }

    /**
     * Passes the id of lastMessage, the first row of the latest cursor, to fetchMessagesBefore
     * together with the circle and thread.
     */
    final void markThreadRead() {
        if (this.messagingService != null) {
            this.messagingService.fetchMessagesBefore(this.circleId, this.threadId, this.lastMessage.id);
        }
    }

    private void scrollToBottom() {
        // Targets the last adapter index, item count minus one.
        this.layoutManager.d(this.adapter.getItemCount() - 1);
    }

    /**
     * Offers to resend or delete a failed message; both button listeners receive that message.
     */
    private void showSendFailedDialog(Message message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.failed_to_send).setMessage(R.string.we_can_try_to_resend_or_you_can_delete).setPositiveButton(R.string.resend, new ResendMessageClickListener(this, message)).setNegativeButton(R.string.btn_delete, new DeleteMessageClickListener(this, message));
        builder.create().show();
    }

    private void refreshKeyboardPresence() {
        ArrayList<KeyboardPresence> presence;
        if (this.messagingService != null) {
            presence = this.messagingService.getTypingUsers(this.threadId);
        } else {
            presence = null;
        }
        // A null or empty list clears the typing indicators.
        if (presence == null || presence.size() <= 0) {
            this.adapter.clearKeyboardPresence();
        } else {
            this.adapter.setKeyboardPresence(presence);
        }
    }

    /**
     * Blank input is ignored. Without a thread id the text goes through SendMessageTask and the
     * method returns before clearing the input or hiding the selector; with one, the service sends
     * it directly, the view is set to jump to the bottom, the input is cleared, the selector
     * hidden and the menu rechecked.
     */
    final void sendMessage() {
        String text = this.messageInput.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            Analytics.track("message-view-send", new Object[0]);
            if (TextUtils.isEmpty(this.threadId)) {
                new SendMessageTask(this.circleId, this.participants, text).execute(new Void[0]);
                return;
            }
            this.pendingScrollToBottom = true;
            if (this.messagingService != null) {
                this.messagingService.sendMessage(this.circleId, this.threadId, this.participants.getIds(), text);
            }
            this.messageInput.setText("");
            if (this.showMemberSelector) {
                hidePeopleSelector();
            }
            supportInvalidateOptionsMenu();
        }
    }

    final void hidePeopleSelector() {
        if (this.showMemberSelector) {
            // Clearing the flag first stops a second call from animating again and lets
            // onPrepareOptionsMenu show the menu.
            this.showMemberSelector = false;
            View shadow = findViewById(R.id.shadow);
            // Both views slide up by the selector height plus the shadow height, together, over
            // 300 ms.
            int hideOffset = this.peopleScrollView.getHeight() + shadow.getHeight();
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(this.peopleScrollView, "translationY", new float[]{(float) (-hideOffset)}), ObjectAnimator.ofFloat(shadow, "translationY", new float[]{(float) (-hideOffset)}));
            animatorSet.addListener(new HidePeopleAnimatorListener(this));
            animatorSet.setDuration(300L).start();
        }
    }
}
