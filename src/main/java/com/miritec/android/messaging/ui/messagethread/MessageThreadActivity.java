/*
 * Shows one message thread, or composes a new one, inside a circle, and sends text and photo
 * messages to the chosen participants. On start it binds to MessagingService, and the connection
 * callback starts cursor loader 0, which reads rows for the current threadId. When no thread id is
 * known, ThreadIdLoadTask builds one from circleId and the participant map, and a change of id
 * restarts the loader. The threadId, participants and messagingService fields are shared by
 * listeners, loader callbacks, background tasks and broadcast handling, so a change to any of them
 * affects each path. Sends to a known thread go straight to the service. Sends that must first
 * create a thread run as progress tasks whose results arrive through taskListener.
 */
package com.miritec.android.messaging.ui.messagethread;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.KeyboardPresence;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.Message;
import com.miritec.android.core.models.gson.MessageThread;
import com.miritec.android.location.PermissionsExplanationDialog;
import com.miritec.android.messaging.MessagingService;
import com.miritec.android.messaging.photo.PhotoMessaging;
import com.miritec.android.messaging.photo.ThreadNames;
import com.miritec.android.messaging.ui.SearchCursorLoader;
import com.miritec.android.messaging.ui.ViewThreadPeopleActivity;
import com.miritec.android.shared.NotificationHelper;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.PhotoConfirmationActivity;
import com.miritec.android.shared.ui.PhotoViewerActivity;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.CloneableHashMap;
import com.miritec.android.shared.utils.KokoUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.views.CollageAvatarView;
import com.miritec.koko.root.RootActivity;
import com.miritec.kokocore.utils.ImageUtils;
import com.miritec.utils360.cache.ReactiveCache;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the loader callback for loader id 0 and as the adapter's load-more listener. The request
 * codes below only need to differ from each other, because onActivityResult and
 * onRequestPermissionsResult switch on them.
 */
public class MessageThreadActivity extends NewBaseFragmentActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>, MessageThreadAdapter.LoadMoreListener {
    private static final int PICK_IMAGE_REQUEST = 107;
    private static final int PHOTO_CONFIRMATION_REQUEST = 122;
    private static final int PHOTO_VIEWER_REQUEST = 123;

    private static final int REQUEST_CAPTURE_PHOTO_PERMISSION = 204;
    private static final int REQUEST_SAVE_PHOTO_TO_GALLERY_PERMISSION = 205;

    /**
     * Intent extra keys that createIntent writes and onCreate reads back.
     */
    private static final String EXTRA_SHOW_MEMBER_SELECTOR = "EXTRA_SHOW_MEMBER_SELECTOR";
    private static final String EXTRA_SHOW_KEYBOARD = "EXTRA_SHOW_KEYBOARD";
    private static final String EXTRA_FROM_WIDGET = "EXTRA_FROM_WIDGET";
    private static final String EXTRA_CIRCLE_ID = "EXTRA_CIRCLE_ID";
    /**
     * Broadcast intents carry this key, and invalidateData only reacts when its value equals the
     * current threadId.
     */
    public static final String EXTRA_THREAD_ID = "EXTRA_THREAD_ID";
    public static final String EXTRA_MESSAGE_THREAD = "EXTRA_MESSAGE_THREAD";
    public static final String EXTRA_PARTICIPANT_ID = "EXTRA_PARTICIPANT_ID";
    /**
     * The photo extras go to PhotoViewerActivity. EXTRA_PHOTO_ID is also read back from the
     * viewer's result to decide which message to delete.
     */
    private static final String EXTRA_PHOTO_ID = "EXTRA_PHOTO_ID";
    private static final String EXTRA_PHOTO_URL = "EXTRA_PHOTO_URL";
    private static final String EXTRA_PHOTO_WIDTH = "EXTRA_PHOTO_WIDTH";
    private static final String EXTRA_PHOTO_HEIGHT = "EXTRA_PHOTO_HEIGHT";

    /**
     * Saved-state key for photoUri, so a camera capture target still resolves after the activity
     * is recreated.
     */
    private static final String PHOTO_FILE_URI = "photo_file_uri";

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it can be null while the
     * activity is running, and before the first bind completes.
     */
    private MessagingService messagingService;

    private RecyclerView messageList;
    private ProgressBar progressBar;
    private HorizontalScrollView peopleScrollView;
    private LinearLayout peopleContainer;
    private ImageButton sendButton;
    private ImageButton photoButton;
    private EditText messageInput;

    private boolean fromWidget;
    /**
     * Reset in onStart and set by the first onLoadFinished. onResume only forces a reload after
     * the new loader has delivered once.
     */
    private boolean cursorLoaded;
    /**
     * Built from row 0 of the latest cursor. Its id is the anchor passed to fetchMessagesBefore
     * when the adapter asks for more.
     */
    private Message lastMessage;
    private Cursor cursor;
    /**
     * Either the file Uri given to the camera or the Uri of a confirmed photo. onResume asks the
     * service whether it is still uploading.
     */
    private Uri photoUri;
    private File photoFile;
    private FamilyMember selectedMember;
    /**
     * Id of the final cursor row from the previous load. It is used to spot loads that only
     * appended rows and to avoid sending a second read receipt for the same message.
     */
    private String lastMessageId;
    private String lastSenderId;
    private String currentUserId;
    private String threadId;
    private String circleId;
    /**
     * Maps member id to Participant. It defines who receives a send and, through buildThreadName,
     * which thread id is used.
     */
    private CloneableHashMap<String, MessageThread.Participant> participants;
    /**
     * Starts from the intent and is cleared by hideMemberSelector after the first send, so the
     * strip is only shown while composing.
     */
    private boolean showMemberSelector;
    private boolean showKeyboard;
    private LinearLayoutManager layoutManager;
    private MessageThreadAdapter messageAdapter;
    private SoundPool soundPool;
    private int receiveSoundId;
    private int sendSoundId;

    private SearchCursorLoader messageLoader;
    private boolean pendingSend = true;
    /**
     * The first child of peopleContainer, tagged with a FamilyMember whose id is "*". It exists
     * only when the member strip was built.
     */
    private CollageAvatarView everyoneAvatar;
    private Message selectedMessage;
    private PermissionsExplanationDialog permissionsDialog;
    /**
     * Recomputed by updateEveryoneSelection. It is passed to every send, resend and reaction call,
     * and it overrides the action bar title.
     */
    private boolean everyoneThread;
    /**
     * Subscription to circle changes, created by subscribeToCircle in onCreate and disposed in
     * onDestroy.
     */
    private io.reactivex.disposables.Disposable loadDisposable;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The loader is started here rather than in onCreate, so its first load happens once
            // the service can report typing users and accept read receipts.
            messagingService = ((MessagingService.LocalBinder) iBinder).getService();

            getSupportLoaderManager().initLoader(0, null, MessageThreadActivity.this);
            if (messagingService != null) {
                // With no thread id yet, one is derived in the background. Otherwise the known
                // thread is marked active, but only while resumed, to match the onResume/onPause
                // pairing.
                if( TextUtils.isEmpty(threadId) ) {
                    new ThreadIdLoadTask().execute();
                } else if (isRezumed()) {
                    messagingService.setActiveThread(threadId);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            messagingService = null;
        }
    };

    private View.OnClickListener peopleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles three cases. Tapping the "*" tile selects everyone. Tapping a member while
            // everyone is selected narrows the set to that member; for example {A,B,C} with
            // everyone selected becomes {B} after tapping B. Otherwise the tap toggles that
            // member, and removing the last one falls back to everyone.
            FamilyMember member = (FamilyMember) v.getTag();
            CollageAvatarView avatarView = (CollageAvatarView) v.findViewById(R.id.avatar);
            if (member.id.equals("*")) {
                selectEveryone();
            } else if (everyoneAvatar.isSelected()) {
                participants.clear();
                everyoneAvatar.setSelected(false);
                participants.put(member.id, new MessageThread.Participant(member.firstName));
                avatarView.setSelected(true);

            } else {

                if (participants.containsKey(member.id)) {
                    participants.remove(member.id);
                    avatarView.setSelected(false);

                    if (participants.size() == 0) {
                        selectEveryone();
                    }

                } else {
                    participants.put(member.id, new MessageThread.Participant(member.firstName));
                    avatarView.setSelected(true);
                }
            }

            // The participant set decides the thread name, so any change in selection resolves the
            // thread id again and may restart the loader.
            new ThreadIdLoadTask().execute();
        }
    };

    private RecyclerView.OnFlingListener flingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {

            // Only a fast vertical fling in the positive direction hides the soft keyboard.
            if (velocityY > 5000) {
                AndroidUtils.hideSoftInput(MessageThreadActivity.this, messageList.getWindowToken());
            }

            // Returning false leaves the fling to the RecyclerView's own handling.
            return false;
        }
    };

    private MessageThreadAdapter.MessageActionListener messageActionListener = new MessageThreadAdapter.MessageActionListener() {
        @Override
        public void onMessageClick(Message message) {
            // A failed message opens the resend/delete dialog. A photo message opens the viewer
            // and is kept in selectedMessage, so a delete result from the viewer can be matched
            // against it.
            if (message.failedToSend) {
                showResendDialog(message);
            } else if (message.hasValidPhotoData()) {
                selectedMessage = message;
                openPhotoViewer(selectedMessage.id, message.photo.url, message.photo.width, message.photo.height);
            }
        }

        @Override
        public void onReaction(Message message, String reaction, int imageSize) {
            ArrayList<String> sendersList;

            //check if we are sending this reaction to everyone thread (everyone thread contains only circleId as sender)
            if (Features.isEnabledForActiveCircle(MessageThreadActivity.this, "everyoneThreadOn") && everyoneThread) {
                // The list is built as a mutable ArrayList in both branches before it goes to
                // sendReaction.
                sendersList = new ArrayList<>(Collections.singletonList(circleId));
            } else {
                // Outside the everyone thread, the reaction is addressed to every participant id
                // in the current map.
                sendersList = new ArrayList<>(participants.keySet());
            }

            MessagingService.sendReaction(MessageThreadActivity.this, MessagingService.MessageReactionType.CheckInLike,
                    circleId, message.senderId, reaction, message.id, message.threadId, sendersList, imageSize);
        }

        @Override
        public void onRetry(Message message) {
            if (messagingService != null) {
                if (message.hasValidPhotoData()) {
                    // The progress bar is made visible before the title refresh, because
                    // updateActionBarTitle switches to the sending-photo title by checking that
                    // visibility.
                    progressBar.setVisibility(View.VISIBLE);
                    updateActionBarTitle();
                    messagingService.resendMessage(circleId, participants.deepCopy(), message, everyoneThread);
                } else {
                    L360Log.logError("MessageThreadActivity", "Error on resend photo, message does not contain valid photo data.");
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // A change that starts from empty text means the user has begun typing, so the
            // presence loop in stopTypingRunnable is started.
            if (charSequence.length() == 0) {
                messageInput.post(stopTypingRunnable);
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The send button turns gray when the input is empty and active otherwise.
            sendButton.setBackgroundResource(charSequence.length() > 0 ?
                    R.drawable.btn_send : R.drawable.btn_send_gray);

            // Clearing the input reports right away that the user is no longer typing.
            if (charSequence.length() == 0 && messagingService != null) {
                messagingService.sendKeyboardPresence(threadId, false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private Runnable stopTypingRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run reports typing=true and reschedules itself 5000 ms later, but only while
            // the activity is resumed and the input has text. Once either condition fails, the
            // loop ends.
            boolean typing = isRezumed() && messageInput.getText().length() > 0;
            if (typing) {
                if (messagingService != null) {
                    messagingService.sendKeyboardPresence(threadId, true);
                }
                messageInput.postDelayed(this, 5000);
            }
        }
    };

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendTextMessage();
        }
    };

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Metrics.logEvent("compose-photo");
            pickPhoto();
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any editor action, including Enter, sends. Returning true consumes the event so the
            // default action does not run.
            sendTextMessage();
            return true;
        }
    };

    /**
     * Receives the outcome of TextSendTask and PhotoSendTask, which are used when no thread
     * existed before the send.
     */
    private ProgressDialogTask.TaskListener<Message> taskListener = new ProgressDialogTask.TaskListener<Message>() {
        @Override
        public void onBackgroundTaskResult(Message message) {
            onMessageSent(message);
        }

        @Override
        public void onBackgroundTaskError(Exception e) {
            Toast.makeText(MessageThreadActivity.this, R.string.server_fail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onBackgroundTaskCancelled() {
        }

        public void onMessageSent(Message message) {
            messageInput.setText("");
            hideMemberSelector();

            // The thread id comes from the message the server created. This is how a newly
            // composed conversation gets its id.
            threadId = message.threadId;
            if (isRezumed()) {
                messagingService.setActiveThread(threadId);
            }

            // SearchCursorLoader is built with the threadId in effect when onCreateLoader runs, so
            // the loader must be restarted to read the new thread.
            getSupportLoaderManager().restartLoader(0, null, MessageThreadActivity.this);

            AndroidUtils.showSoftInput2(MessageThreadActivity.this, messageInput);

            supportInvalidateOptionsMenu();
        }
    };

    /**
     * Builds the parent back stack, so Back from this screen leads into the app. A null circle id
     * leaves EXTRA_CIRCLE_ID out, and onCreate then falls back to the active circle.
     */
    public static void startWithTaskStack(Context context) {
        Intent intent = MessageThreadActivity.createCircleIntent(context, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder.create(context).addNextIntentWithParentStack(intent).startActivities();
    }

    public static void startForThread(Activity currentActivity) {
        // Compose mode with no circle, thread or participant. onCreate then uses the active circle
        // and preselects every connected member.
        Intent intent = MessageThreadActivity.createIntent(currentActivity, null, null, null, true, true, false);
        currentActivity.startActivity(intent);
    }

    /**
     * Opens a one-to-one conversation without the member strip. onCreate adds the participant only
     * if that member is found in the circle.
     */
    public static void startForParticipant(Activity activity, String circleId, String participantId, boolean showKeyboard) {
        Intent intent = MessageThreadActivity.createIntent(activity, circleId, null, participantId, false, showKeyboard, false);
        activity.startActivity(intent);
    }

    public static void startForThread(Activity activity, MessageThread thread,  boolean showKeyboard) {
        // Opens an existing thread. Id, circle and participants come from the parcelled
        // MessageThread.
        Intent intent = MessageThreadActivity.createIntent(activity, null, thread, null, false, showKeyboard, false);
        activity.startActivity(intent);
    }

    public static Intent createCircleIntent(Context context, String circleId) {
        Intent intent = MessageThreadActivity.createIntent(context, circleId, null, null, true, true, false);
        intent = ActivityUtils.putActiveCircleExtra(intent, circleId);

        return intent;
    }

    /**
     * Empty or null values are left out of the intent, so onCreate's containsKey and isEmpty
     * checks can tell which way the screen was opened.
     */
    public static Intent createIntent(Context context, String circleId, MessageThread thread, String participantId,
                                      boolean showMemberSelector, boolean showKeyboard, boolean fromWidget) {

        Intent intent = new Intent(context, MessageThreadActivity.class);

        intent.putExtra(EXTRA_SHOW_MEMBER_SELECTOR, showMemberSelector);
        intent.putExtra(EXTRA_SHOW_KEYBOARD, showKeyboard);
        if (fromWidget) {
            intent.putExtra(EXTRA_FROM_WIDGET, true);
        }
        if (!TextUtils.isEmpty(circleId)) {
            intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        }
        if (thread != null) {
            // The caller's MessageThread is changed in place: a preview longer than 100 characters
            // is cut to its first 100 before the thread is parcelled. For example, a 150-character
            // text keeps characters 0 to 99.
            if (thread.message.text.length() > 100) {
                thread.message.text = thread.message.text.substring(0, 100);
            }
            intent.putExtra(EXTRA_MESSAGE_THREAD, thread);
        }
        if (!TextUtils.isEmpty(participantId)) {
            intent.putExtra(EXTRA_PARTICIPANT_ID, participantId);
        }

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        // Missing extras default to showing the member selector and not showing the keyboard or
        // the widget flag.
        showMemberSelector = bundle == null || bundle.getBoolean(EXTRA_SHOW_MEMBER_SELECTOR, true);
        showKeyboard = bundle != null && bundle.getBoolean(EXTRA_SHOW_KEYBOARD, false);
        fromWidget = bundle != null && bundle.getBoolean(EXTRA_FROM_WIDGET, false);

        currentUserId = UserManager.getInstance(this).initialize();

        // With a parcelled thread, participants is the thread's own names map. A single
        // participant also resolves selectedMember, which drives the call menu and the
        // circle-membership check.
        if (bundle != null && bundle.containsKey(EXTRA_MESSAGE_THREAD)) {
            MessageThread thread = bundle.getParcelable(EXTRA_MESSAGE_THREAD);

            threadId = thread.id;
            circleId = thread.circleId;
            participants = thread.names;

            if( hasSingleParticipant() ) {
                Circle circle = CirclesManager.getInstance(this).getCircle(circleId);
                if( circle != null ) {
                    String firstMemberId = participants.keySet().iterator().next();
                    selectedMember = circle.getFamilyMember(firstMemberId);
                }
            }
        }
        else {
            // New-conversation path: participants start empty and are filled from an explicit
            // participant id or, failing that, from the circle's members.
            participants = new CloneableHashMap<>();
            if( bundle != null) {
                circleId = bundle.getString(EXTRA_CIRCLE_ID);
                threadId = bundle.getString(EXTRA_THREAD_ID);

                Circle circle = CirclesManager.getInstance(this).getCircle(circleId);
                if( circle != null) {
                    if (bundle.containsKey(EXTRA_PARTICIPANT_ID)) {
                        String userId = bundle.getString(EXTRA_PARTICIPANT_ID);

                        selectedMember = circle.getFamilyMember(userId);
                        if (selectedMember != null) {
                            participants.put(userId, new MessageThread.Participant(selectedMember.getFirstName()));
                        }
                    }
                }
            }

            if( TextUtils.isEmpty(circleId)) {
                circleId = CirclesManager.getInstance(this).getActiveCircleId();
            }

            // With no thread and nobody chosen, every member except the current user and anyone
            // NOT_CONNECTED is added. For example, members me, A, B (not connected) and C give {A,
            // C}.
            if( TextUtils.isEmpty(threadId) && participants.size() == 0 ) {
                Circle circle = CirclesManager.getInstance(this).getCircle(circleId);
                Preconditions.assertNotNull(circle);
                if( circle != null ) {
                    List<FamilyMember> members = circle.getFamilyMembers();
                    String userId = UserManager.getInstance(this).initialize();
                    for (FamilyMember member : members) {
                        if (!userId.equals(member.id) && !member.getState().equals(FamilyMember.State.NOT_CONNECTED)) {
                            participants.put(member.id, new MessageThread.Participant(member.firstName));
                        }
                    }
                }
            }
        }

        if( !TextUtils.isEmpty(threadId) && participants.size() == 0 ) {
            // assert no participants with existing thread
            Preconditions.assertFail();
        }

        if( !TextUtils.isEmpty(threadId)) {
            Metrics.logEvent("messages-thread");
        } else {
            Metrics.logEvent("messages-compose");
        }

        // Restores the camera target, so a capture that finishes after recreation can still be
        // found.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable(PHOTO_FILE_URI);
        }

        // Created with the participant count and no cursor. Rows arrive later through
        // onLoadFinished.
        messageAdapter = new MessageThreadAdapter(this, participants.size(), null);
        messageAdapter.setMessageListener(messageActionListener);
        messageAdapter.setPhotoListener(() -> MessageThreadActivity.this.pickPhoto());
        messageAdapter.setLoadMoreListener(this);

        // Sounds are loaded once here and played on send and on receiving another user's message.
        // onDestroy releases the pool.
        soundPool = AndroidUtils.createSoundPool(2);
        sendSoundId = soundPool.load(this, com.miritec.inapppurchase.R.raw.life360_send_message, 1);
        receiveSoundId = soundPool.load(this, com.miritec.inapppurchase.R.raw.life360_receiving_message_foreground, 1);

        subscribeToCircle();

        // Runs before setupViews builds everyoneAvatar. For a new thread with the feature on,
        // everyoneThread therefore starts as true.
        updateEveryoneSelection();

        setupViews();
    }

    private void updateEveryoneSelection() {
        // An existing thread is the everyone thread only if its id equals the name built from the
        // circle alone. A new thread follows the everyone tile when the strip exists. Without the
        // strip it defaults to true.
        if (Features.isEnabledForActiveCircle(this, "everyoneThreadOn")) {
            if (threadId != null) { //we are in an existing thread
                everyoneThread = threadId.equals(ThreadNames.buildThreadName(circleId));
            } else if (everyoneAvatar != null) { // this is a new thread
                everyoneThread = everyoneAvatar.isSelected();
            } else {
                everyoneThread = true;
            }
        } else {
            everyoneThread = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null photoUri is written, so a restored bundle without the key leaves
        // photoUri null.
        if (photoUri != null) {
            outState.putParcelable(PHOTO_FILE_URI, photoUri);
        }
    }

    public void setupViews() {

        // The member strip is built only in compose mode. Otherwise peopleScrollView and
        // peopleContainer stay null.
        if (showMemberSelector) {
            peopleScrollView = findViewById(R.id.people_scrollview);
            peopleScrollView.setVisibility(View.VISIBLE);
            peopleContainer = findViewById(R.id.people_container);

            populateMemberStrip();
        }

        messageList = findViewById(R.id.message_list);
        layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest rows anchored at the bottom of the list.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setOnFlingListener(flingListener);
        messageList.setAdapter(messageAdapter);

        messageInput = findViewById(R.id.new_message);
        messageInput.addTextChangedListener(textWatcher);
        messageInput.setOnEditorActionListener(editorActionListener);
        if (showKeyboard) {
            AndroidUtils.placeCursorAtEnd(messageInput);
        }

        sendButton = findViewById(R.id.send_img_button);
        sendButton.setOnClickListener(sendClickListener);

        photoButton = findViewById(R.id.photo_img_button);
        photoButton.setVisibility(View.VISIBLE);
        photoButton.setOnClickListener(photoClickListener);

        progressBar = findViewById(R.id.progress_bar);

        // In a one-to-one thread whose partner is no longer in the circle, input is disabled. A
        // circle that cannot be found counts as not a member.
        Circle circle = CirclesManager.getInstance(this).getCircle(circleId);
        if (hasSingleParticipant() && !isMemberInCircle(circle, participants.keySet().iterator().next())) {
            setInputEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.thread_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The return value decides whether the menu is shown. It is true for a direct thread with
        // someone other than the current user, or for an existing multi-person thread opened
        // without the selector.
        boolean hasMenuItems = false;

        // DM thread
        if (selectedMember != null && !currentUserId.equals(selectedMember.id)) {
            // The call item only appears when the member has an E.164 phone number.
            menu.findItem(R.id.action_call).setVisible(!TextUtils.isEmpty(selectedMember.getE164PhoneNumberString()));
            hasMenuItems = true;
        } else {
            menu.findItem(R.id.action_call).setVisible(false);

            if (!TextUtils.isEmpty(threadId) && !showMemberSelector && participants != null && participants.size() > 0) {
                hasMenuItems = true;
            }
        }

        // Viewing people only makes sense with two or more participants.
        menu.findItem(R.id.action_view_people).setVisible(participants.size() > 1);

        return hasMenuItems;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_view_people) {
            ViewThreadPeopleActivity.start(this, participants);
            return true;
        }

        if (item.getItemId() == R.id.action_call) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + selectedMember.phoneNumber)));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Each message view carries its Message as its tag. The message is kept so
        // onContextItemSelected can act on it.
        selectedMessage = (Message) v.getTag();

        MenuInflater inflater = getMenuInflater();
        // Photo messages get the photo menu and other messages get the text menu. Save is removed
        // for photos that never reached the server.
        if (selectedMessage.hasValidPhotoData()) {
            inflater.inflate(R.menu.photo_menu, menu);

            // hide 'save photo' menu if the photo message was not sent
            if (!selectedMessage.sent || selectedMessage.failedToSend) {
                menu.removeItem(R.id.action_save);
            }
        } else {
            inflater.inflate(R.menu.message_context_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handled items return before selectedMessage is cleared. This keeps it for the
        // save-permission callback, which reads its photo URL after the user answers the prompt.
        if (selectedMessage != null) {
            switch (item.getItemId()) {
                case R.id.action_copy:
                    AndroidUtils.copyToClipboard(this, selectedMessage.text);
                    return true;
                case R.id.action_delete:
                    if (messagingService != null) {
                        messagingService.deleteMessageWithPhoto(threadId, selectedMessage.id, selectedMessage);
                    }
                    return true;
                case R.id.action_save:
                    if (selectedMessage.hasValidPhotoData()) {
                        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        // When a permission request was started, the save waits for
                        // onRequestPermissionsResult. When the permissions are already granted, it
                        // saves now.
                        boolean requestCalled = AndroidUtils.requestPermissionsIfNeeded(this, permissions, REQUEST_SAVE_PHOTO_TO_GALLERY_PERMISSION);
                        if (!requestCalled) {
                            savePhotoToGallery(selectedMessage.photo.url);
                        }
                    }
                    return true;
            }
            selectedMessage = null;
        }

        return super.onContextItemSelected(item);
    }

    private void savePhotoToGallery(String photoUrl) {

        // An empty URL is logged and nothing is saved. The toast appears only when the callback
        // reports success.
        if( !TextUtils.isEmpty(photoUrl)) {
            PhotoMessaging.saveToGallery(photoUrl, this, new PhotoMessaging.SaveCallback() {
                @Override
                public void onResult(boolean result) {
                    if( result ) {
                        AppUtils.makeCenteredToast(MessageThreadActivity.this, R.string.photo_saved, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else
            L360Log.logError("MessageThreadActivity", "Error saving photo to gallery, empty url");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reset before binding, so onResume does not force a load on a loader that
        // onServiceConnected has not yet recreated.
        cursorLoaded = false;
        MessagingService.bind(this, serviceConnection);
    }

    @Override
    protected void onDestroy() {
        // The pool is released and nulled here, after which any sound call would fail, so
        // broadcasts must stop before this point.
        soundPool.release();
        soundPool = null;

        unsubscribeFromCircle();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A picked or captured image goes through handlePickedImage. A confirmed photo is sent
            // by handleConfirmedPhoto. Cancelled results are ignored.
            case PICK_IMAGE_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    handlePickedImage(data);
                }
                break;

            case PHOTO_CONFIRMATION_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    handleConfirmedPhoto(data);
                }
                break;

            case PHOTO_VIEWER_REQUEST:
                // the photo viewer asked to delete the shown photo
                if (resultCode == PhotoViewerActivity.RESULT_CODE_PHOTO_DELETED) {
                    String photoId = data.getStringExtra(EXTRA_PHOTO_ID);
                    // The deleted photo's id must match the remembered message before the service
                    // is asked to delete it. selectedMessage is cleared either way.
                    if (messagingService != null && selectedMessage != null && !TextUtils.isEmpty(photoId)) {
                        if (selectedMessage.id.equals(photoId)) {
                            messagingService.deleteMessageWithPhoto(threadId, selectedMessage.id, selectedMessage);
                        }
                    }
                    selectedMessage = null;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAPTURE_PHOTO_PERMISSION:
                // Only the first grant result is checked. On success the photo flow is retried
                // from the start.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto();
                } else { // Permission has been denied or interrupted, show a dialog with info
                    PermissionsExplanationDialog.Builder b = new PermissionsExplanationDialog.Builder();
                    for (String permission : permissions) {
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            b.addName(PermissionsExplanationDialog.Name.Camera);
                        }
                    }
                    // The explanation dialog is only built here. onResume shows it and clears the
                    // field.
                    permissionsDialog = b.build();
                }
                break;

            case REQUEST_SAVE_PHOTO_TO_GALLERY_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reads selectedMessage, which onContextItemSelected kept when it started the
                    // permission request.
                    savePhotoToGallery(selectedMessage.photo.url);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors onStart: the loader is torn down before unbinding, and onServiceConnected
        // recreates it on the next start.
        getSupportLoaderManager().destroyLoader(0);
        MessagingService.unbind(this, serviceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();

        Preconditions.assertNotNull(progressBar);

        // The progress state can only be restored when the service is bound and still reports the
        // last photo as pending.
        if (messagingService != null && photoUri != null && messagingService.isPhotoPending(photoUri)) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        if(permissionsDialog != null) {
            permissionsDialog.show(getSupportFragmentManager(), "permissions_dialog");
            permissionsDialog = null;
        }

        // Runs after the progress bar is set, because the title depends on its visibility.
        updateActionBarTitle();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // With no thread yet, the id is resolved again. Otherwise the thread is marked active, and
        // typing users and rows are refreshed once the first load has happened.
        if( TextUtils.isEmpty(threadId)) {
            new ThreadIdLoadTask().execute();
        } else {
            if (messagingService != null) {
                messagingService.setActiveThread(threadId);
            }

            if (cursorLoaded && messageLoader != null) {
                refreshKeyboardPresence();
                messageLoader.forceLoad();
            }
        }
        // Clears any message notification for this circle while the screen is visible.
        NotificationHelper.cancelMessageNotification(this, circleId);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Adjust-resize is used only while resumed; pan mode is set back when the screen pauses.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (!TextUtils.isEmpty(threadId) && messagingService != null) {
            // Undoes the setActiveThread made while resumed.
            messagingService.clearActiveThread(threadId);
        }
    }

    @Override
    protected void invalidateData(Intent intent) {

        String action = intent.getAction();
        // Only intents with an action whose EXTRA_THREAD_ID equals the current non-empty threadId
        // are handled. The action is matched by suffix.
        if (action != null && !TextUtils.isEmpty(threadId) &&
                intent.hasExtra(EXTRA_THREAD_ID) && threadId.equals(intent.getStringExtra(EXTRA_THREAD_ID))) {

            if (action.endsWith(".MessagingService.MESSAGING_UPDATE")) {
                if (messageLoader != null) {
                    messageLoader.forceLoad();
                }
            } else if (action.endsWith(".MessagingService.MESSAGE_RECEIVED")) {
                // The receive sound is skipped for the user's own messages.
                if (!intent.getStringExtra("EXTRA_SENDER_ID").equals(currentUserId)) {
                    soundPool.play(receiveSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
                }
            } else if (action.endsWith(".MessagingService.MESSAGING_KEYBOARD_PRESENCE_UPDATE")) {
                refreshKeyboardPresence();
            } else if (action.endsWith(".MessagingService.PHOTO_UPLOAD_RESULT")) {
                // The upload finished, so progress is hidden before the title refresh and the rows
                // are reloaded to show the photo.
                progressBar.setVisibility(View.GONE);
                updateActionBarTitle();

                soundPool.play(sendSoundId, 1.0f, 1.0f, 1, 0, 1.0f);

                if (messageLoader != null) {
                    messageLoader.forceLoad();
                }
            }
        }
    }

    @Override
    protected String[] getActionListenerList() {
        // Action suffixes this screen listens for. Each is matched with endsWith in
        // invalidateData.
        return new String[]{".MessagingService.MESSAGING_UPDATE",
                ".MessagingService.MESSAGING_KEYBOARD_PRESENCE_UPDATE",
                ".MessagingService.PHOTO_UPLOAD_RESULT",
                ".MessagingService.MESSAGE_RECEIVED"};
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // In compose mode the participant set may have changed since the last load, so the title
        // and the adapter's member count are updated first.
        if( showMemberSelector ){
            updateActionBarTitle();
            messageAdapter.setMemberCount(participants.size());
        }

        refreshKeyboardPresence();

        // The loader captures threadId now. A later change of thread needs restartLoader, not just
        // forceLoad.
        messageLoader = new SearchCursorLoader(this, threadId);
        return messageLoader;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        try {
            cursorLoaded = true;

            // preCount is taken from the previous cursor before it is replaced, and is 0 if that
            // cursor is gone.
            int preCount = 0;
            if( cursor != null && !cursor.isClosed()) {
                preCount = cursor.getCount();
            }

            int postCount = 0;
            if( data != null ) {
                postCount = data.getCount();
            }

            cursor = data;

            boolean optimizeLoad = false;

            // A load counts as append-only when it grew and the row at the old last position still
            // has the old last id. For example, with 20 old rows ending in id X and 23 new rows
            // whose row 19 is X, three items are inserted. Otherwise the whole cursor is swapped.
            if( postCount > preCount ) {
                // When preCount is 0, moveToPosition(-1) returns false, so the first load always
                // swaps.
                if( cursor.moveToPosition(preCount - 1) ) {
                    String rowId = Message.getId(cursor);
                    optimizeLoad = rowId.equals(lastMessageId);
                }
            }

            if( optimizeLoad ) {
                messageAdapter.insertItems(cursor, postCount - preCount);
            } else {
                messageAdapter.swapCursor(cursor);
            }

            if( data != null && data.moveToPosition(postCount-1)) {
                lastSenderId = Message.getSenderId(data);

                // Automatically mark the last message as read, but only if this
                // message is not the last we saw and not sent by the current user
                String id = Message.getId(data);
                // A read receipt is sent only for a newly seen last message that someone else
                // sent.
                if (messagingService != null && !id.equals(lastMessageId) && !lastSenderId.equals(currentUserId)) {
                    messagingService.sendReadReceipt(threadId, id);
                }
                // Remembered for the next load's append check and receipt check.
                lastMessageId = id;
            } else {
                lastMessageId = null;
                lastSenderId = null;
            }

            // Marks the thread read up to the last row, whoever sent it.
            if (!TextUtils.isEmpty(threadId) && !TextUtils.isEmpty(lastMessageId) && messagingService != null) {
                messagingService.markMessageRead(threadId, lastMessageId, lastSenderId);
            }

            if( data != null && data.moveToFirst() ) {
                lastMessage = new Message(data);
            } else {
                lastMessage = null;
            }
        } catch( IllegalStateException ex ) {
            // An IllegalStateException, for example from a closed cursor, is reported silently so
            // the screen keeps running.
            Life360SilentException.report(ex);
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor that the loader is about to release.
        messageAdapter.swapCursor((Cursor)null);
    }

    private void updateActionBarTitle(){
        // While a photo is uploading, the title is fixed to the sending message.
        if (progressBar.getVisibility() == View.VISIBLE) {
            getSupportActionBar().setTitle(R.string.sending_photo);
            return;
        }

        Circle circle = CirclesManager.getInstance(this).getCircle(circleId);
        StringBuilder b = new StringBuilder();

        int count = 0;
        // At most two entries are examined. A name comes from the participant, or else from the
        // circle member's first name. An entry with no name still counts towards the two.
        for (Map.Entry<String, MessageThread.Participant> entry : participants.entrySet()) {
            String name = null;

            if( entry.getValue() != null ) {
                name = entry.getValue().name;
            }
            if( TextUtils.isEmpty(name) && circle != null ) {
                FamilyMember member = circle.getFamilyMember(entry.getKey());
                if( member != null ) {
                    name = member.firstName;
                }
            }

            if( !TextUtils.isEmpty(name) ) {
                b.append(name);
                b.append(", ");
            }

            if (++count >= 2) {
                break;
            }
        }

        String nameStr = b.toString();

        // The everyone thread uses its fixed title whatever names were found.
        if (everyoneThread) {
            getSupportActionBar().setTitle(getResources().getString(R.string.participants_everyone_thread_title));
        } else if(nameStr.length() > 2 ) {
            // Three participants named A, B and C give "A, B, " plus the plus_x text for 1. Two
            // give "A, B" after the trailing separator is cut. No names give an empty title.
            int diff = participants.size() - 2;
            if( diff > 0 ) {
                nameStr += String.format(getString(R.string.plus_x), diff);
            } else {
                nameStr = nameStr.substring(0, nameStr.length()-2);
            }
            getSupportActionBar().setTitle(nameStr);
        } else {
            getSupportActionBar().setTitle("");
        }
    }

    private void populateMemberStrip() {
        // Rebuilds the strip from scratch, so calling it again does not duplicate tiles.
        peopleContainer.removeAllViews();

        FamilyMember familyMember;
        String userId = UserManager.getInstance(this).initialize();
        // Filter out the current user and not connected members
        List<FamilyMember> members = CirclesManager.getInstance(this).getActiveCircle().getFamilyMembers();
        // The current user and NOT_CONNECTED members are removed from the list returned by the
        // circle, through its iterator, before tiles are made.
        Iterator<FamilyMember> i = members.iterator();
        while (i.hasNext()) {
            familyMember = i.next();
            if (userId.equals(familyMember.id) || familyMember.getState().equals(FamilyMember.State.NOT_CONNECTED)) {
                i.remove();
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        CollageAvatarView collageAvatarView;
        View v = inflater.inflate(R.layout.message2_thread_people_item, peopleContainer, false);
        everyoneAvatar = (CollageAvatarView) v.findViewById(R.id.avatar);
        // The everyone tile is selected when the participant count equals the filtered member
        // count, and its tag uses id "*" so the click listener can recognise it.
        everyoneAvatar.setFamilyMembers(members);
        ((TextView) v.findViewById(R.id.name)).setText(getString(R.string.everyone));
        boolean isEveryoneSelected = participants.size() == members.size();
        if (isEveryoneSelected) {
            everyoneAvatar.setSelected(true);
        }
        v.setOnClickListener(peopleClickListener);
        v.setTag(new FamilyMember(null, null, "*"));
        peopleContainer.addView(v);

        for (FamilyMember member : members) {
            if (userId.equals(member.getId())) {
                continue;
            }

            v = inflater.inflate(R.layout.message2_thread_people_item, peopleContainer, false);
            collageAvatarView = (CollageAvatarView) v.findViewById(R.id.avatar);
            collageAvatarView.setFamilyMember(member);
            ((TextView) v.findViewById(R.id.name)).setText(member.getFirstName());

            // Individual tiles are highlighted only when not everyone is selected, so the two
            // kinds of selection never show together.
            if (!isEveryoneSelected && participants.containsKey(member.getId())) {
                collageAvatarView.setSelected(true);
            }

            v.setTag(member);
            v.setOnClickListener(peopleClickListener);
            peopleContainer.addView(v);
        }
    }

    private void selectEveryone() {
        participants.clear();
        everyoneAvatar.setSelected(true);

        int childCount = peopleContainer.getChildCount();
        // Starts at index 1 to skip the everyone tile. Participants are rebuilt from every member
        // tile, and each of those tiles is deselected.
        for (int i = 1; i < childCount; i++) {
            View v = peopleContainer.getChildAt(i);
            FamilyMember member = (FamilyMember) v.getTag();
            participants.put(member.id, new MessageThread.Participant(member.firstName));
            v.findViewById(R.id.avatar).setSelected(false);
        }
    }

    @Override
    public void onLoadMore() {
        fetchOlderMessages();
    }

    private void fetchOlderMessages() {
        if (messagingService != null) {
            // lastMessage is row 0 of the latest cursor, used as the point before which older
            // messages are fetched.
            messagingService.fetchMessagesBefore(circleId, threadId, lastMessage.id);
        }
    }

    private void openPhotoViewer(String photoId, String photoUrl, int photoWidth, int photoHeight) {
        // Nothing opens without a URL. The id is optional and, when present, comes back with a
        // delete result.
        if (TextUtils.isEmpty(photoUrl)) {
            return;
        }

        Intent intent = new Intent(this, PhotoViewerActivity.class);
        intent.putExtra(EXTRA_PHOTO_URL, photoUrl);
        intent.putExtra(EXTRA_PHOTO_WIDTH, photoWidth);
        intent.putExtra(EXTRA_PHOTO_HEIGHT, photoHeight);
        if (!TextUtils.isEmpty(photoId)) {
            intent.putExtra(EXTRA_PHOTO_ID, photoId);
        }

        startActivityForResult(intent, PHOTO_VIEWER_REQUEST);
    }

    private void showResendDialog(final Message message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Resend goes back through the service with the current participants and everyone flag.
        // Delete removes the message by id in this thread.
        builder.setTitle(R.string.failed_to_send)
                .setMessage(R.string.we_can_try_to_resend_or_you_can_delete)
                .setPositiveButton(R.string.resend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (messagingService != null) {
                            messagingService.resendMessage(circleId, participants, message, everyoneThread);
                        }
                    }
                }).setNegativeButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (messagingService != null) {
                    messagingService.deleteMessage2(threadId, message.id);
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void refreshKeyboardPresence(){
        ArrayList<KeyboardPresence> presences = null;
        if (messagingService != null) {
            // Without a service, presences stays null and the adapter's typing indicators are
            // cleared.
            presences = messagingService.getTypingUsers(threadId);
        }

        if (presences != null && presences.size() > 0) {
            messageAdapter.setPresences(presences);
        } else {
            messageAdapter.clearPresences();
        }
    }

    private void sendTextMessage(){
        String text = messageInput.getText().toString();

        // Empty input sends nothing and plays no sound.
        if( !TextUtils.isEmpty(text) ) {
            soundPool.play(sendSoundId, 1.0f, 1.0f, 1, 0, 1.0f);

            if (TextUtils.isEmpty(threadId)) {
                // No thread yet: the task creates it, and taskListener.onMessageSent adopts its id
                // and restarts the loader.
                new TextSendTask(circleId, participants, text).execute();
            } else {
                pendingSend = true;

                if (messagingService != null) {
                    // Known thread: the service sends directly and the input is cleared here,
                    // because taskListener is not involved in this path.
                    messagingService.sendText(circleId, threadId, participants.deepCopy(), text, Metrics.MessageTypeProperty.TEXT, everyoneThread);
                }
                messageInput.setText("");
                if (showMemberSelector) {
                    hideMemberSelector();
                }
                supportInvalidateOptionsMenu();
            }

        }
    }

    private void sendPhoto(String caption, Uri photoUri, Metrics.MessageTypeProperty messageType) {
        if (TextUtils.isEmpty(threadId)) {
            // Progress is shown before the title refresh so the title reads as sending a photo.
            // The task path creates the thread, and the service path reuses the known one.
            progressBar.setVisibility(View.VISIBLE);
            updateActionBarTitle();
            new PhotoSendTask(circleId, participants, caption, photoUri, messageType).execute();
        } else {
            pendingSend = true;
            if (messagingService != null) {
                progressBar.setVisibility(View.VISIBLE);
                updateActionBarTitle();
                messagingService.sendPhoto(circleId, threadId, participants.deepCopy(), photoUri, caption, messageType, everyoneThread);
            }
            if (showMemberSelector) {
                hideMemberSelector();
            }
            supportInvalidateOptionsMenu();
        }
    }

    private void pickPhoto() {
        String required[] = {Manifest.permission.CAMERA};
        // The camera permission is required before the chooser opens. If a request was started,
        // onRequestPermissionsResult calls this method again once it is granted.
        boolean requestCalled = AndroidUtils.requestPermissionsIfNeeded(this, required, REQUEST_CAPTURE_PHOTO_PERMISSION);
        if(requestCalled) {
            return;
        }

        // Gallery picking is the base intent of the chooser. Capture is added only when a camera
        // app exists and an output file could be created.
        Intent getIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        getIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.choose_photo));

        // If there's a camera, add the camera intent to options
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            photoFile = null;
            try {
                photoFile = ImageUtils.createImageFile(this);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            if (photoFile != null) {
                // photoUri is set before launch, so onSaveInstanceState keeps the capture target
                // if the activity is destroyed while the camera is open.
                photoUri = Uri.fromFile(photoFile);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
            }
        }

        startActivityForResult(chooserIntent, PICK_IMAGE_REQUEST);
    }

    private void handlePickedImage(Intent data) {
        // A result without a data Uri is treated as a camera capture written to the EXTRA_OUTPUT
        // file.
        if (data == null || data.getData() == null) {
            handleCameraResult();
        } else {
            confirmPickedPhoto(data);
        }
    }

    private void handleCameraResult() {
        // photoFile is not saved across recreation, so it is rebuilt from the saved photoUri when
        // needed.
        if (photoFile == null) {
            photoFile = createPhotoFile();
        }

        if(photoFile == null) {
            Toast.makeText(this, R.string.cant_load_pictures, Toast.LENGTH_LONG).show();
            return;
        }

        Uri uri = Uri.fromFile(photoFile);
        if( uri == null ) {
            Toast.makeText(this, R.string.cant_load_pictures, Toast.LENGTH_LONG).show();
            return;
        }

        String logMessage = "Selected photo from camera, uri = " + uri.toString();
        photoUri = uri;
        // Camera captures are sent at once with an empty caption and skip the confirmation screen.
        sendPhoto("", uri, Metrics.MessageTypeProperty.PHOTO_GALLERY);
    }

    private void confirmPickedPhoto(Intent data) {
        if (data == null) {
            Toast.makeText(this, R.string.cant_load_pictures, Toast.LENGTH_LONG).show();
            return;
        }

        Uri selectedImage = data.getData();

        // The content resolver must report an image MIME type, otherwise the pick is rejected with
        // a toast.
        String mimeType = getContentResolver().getType(selectedImage);
        if(mimeType == null || !mimeType.toLowerCase().startsWith("image")){
            L360Log.logError("MessageThreadActivity", "Mime type for loaded uri is not of 'image' type: "+mimeType+" uri: "+selectedImage);
            selectedImage = null;
        }

        if(selectedImage == null) {
            Toast.makeText(this, R.string.cant_load_pictures, Toast.LENGTH_LONG).show();
            return;
        }

        // The chosen image goes to PhotoConfirmationActivity, whose result comes back as
        // PHOTO_CONFIRMATION_REQUEST with a "PHOTO_URI" extra.
        Intent intent = new Intent(this, PhotoConfirmationActivity.class);
        intent.putExtra("PHOTO_URI", selectedImage);
        startActivityForResult(intent, PHOTO_CONFIRMATION_REQUEST);
    }

    private void handleConfirmedPhoto(Intent data) {
        Bundle extras = data.getExtras();
        if(extras == null) {
            return;
        }
        // The confirmed Uri becomes photoUri, which onResume uses to check whether the upload is
        // still pending.
        Uri uri = extras.getParcelable("PHOTO_URI");
        String logMessage = "Confirmed photo, uri = " + uri.toString();
        photoUri = uri;

        sendPhoto("", uri, Metrics.MessageTypeProperty.PHOTO_CAPTURE);
    }

    private File createPhotoFile(){
        if (photoUri != null) {
            // The file path is rebuilt from the file Uri given to the camera.
            return new File(photoUri.getPath());
        } else {
            return null;
        }
    }

    private void hideMemberSelector() {
        // The flag is cleared first, so later calls do nothing. Strip and shadow slide up together
        // by their combined height over 300 ms.
        if (showMemberSelector) {
            showMemberSelector = false;

            final View shadow = findViewById(R.id.shadow);
            int shift = peopleScrollView.getHeight() + shadow.getHeight();

                AnimatorSet anim = new AnimatorSet();
                anim.playTogether(
                        ObjectAnimator.ofFloat(peopleScrollView, "translationY", -shift),
                        ObjectAnimator.ofFloat(shadow, "translationY", -shift)
                );

                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Only after the slide ends is the strip hidden and its tiles dropped.
                        peopleScrollView.setVisibility(View.GONE);
                        peopleContainer.removeAllViews();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                anim.setDuration(300).start();
            }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // When opened from the widget, the root screen is started after the normal back handling
        // if the KokoUtils check passes.
        if (fromWidget && KokoUtils.isKokoEnabled(this)) {
            RootActivity.start(this, false);
        }
    }

    /**
     * Reuses TextSendTask's dialog and listener flow but creates a photo message. Creation counts
     * as failed when there is no service, no message, or a message not marked sent.
     */
    private class PhotoSendTask extends TextSendTask {

        private Uri photoUri;
        private Metrics.MessageTypeProperty messageType;

        public PhotoSendTask(String circleId, CloneableHashMap<String, MessageThread.Participant> participants, String text, Uri photoUri, Metrics.MessageTypeProperty messageType) {
            super(circleId, participants, text);
            this.photoUri = photoUri;
            this.messageType = messageType;
        }

        @Override
        protected Message sendTextInBackground(Void... voids) {
            Message message = null;

            if (messagingService != null) {
                // The thread id is passed as null, so the service creates the thread along with
                // the message.
                message = messagingService.createPhotoMessage(circleId, null, participants.deepCopy(), photoUri, "", messageType, everyoneThread);
            }

            if (messagingService == null || message == null || !message.sent) {
                setError(null);
            }

            return message;
        }
    }

    /**
     * Runs message creation behind a progress dialog and reports through taskListener. The fields
     * are captured at construction, so later selection changes do not affect a task already
     * started.
     */
    private class TextSendTask extends ProgressDialogTask {

        protected String circleId;
        protected CloneableHashMap<String, MessageThread.Participant> participants;
        protected String text;

        public TextSendTask(String circleId, CloneableHashMap<String, MessageThread.Participant> participants, String text) {
            super(MessageThreadActivity.this, taskListener);
            this.circleId = circleId;
            this.participants = participants;
            this.text = text;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendTextInBackground();
        }

        protected Message sendTextInBackground(Void... voids){
            Message message = null;

            if (messagingService != null) {
                message = messagingService.createTextMessage(circleId, null, participants.deepCopy(), text, Metrics.MessageTypeProperty.TEXT, everyoneThread);
            }

            // Any of the three failure cases calls setError with no exception.
            if(messagingService == null || message == null || !message.sent) {
                setError(null);
            }

            return message;
        }
    }

    private class ThreadIdLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute(){
            // threadId is cleared before the background step, so the rest of the screen sees no
            // thread while the new one is being resolved.
            threadId = null;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return fetchThreadIdInBackground(voids);
        }

        @Override
        protected void onPostExecute(String loadedThreadId){
            onThreadIdLoaded(loadedThreadId);
        }

        protected String fetchThreadIdInBackground(Void... voids) {
            String loadedThreadId = null;
            if (messagingService != null) {
                // The thread id is derived from the circle and the current participant map.
                // Without a service the result is null.
                loadedThreadId = messagingService.buildThreadName(circleId, participants);
            }

            return loadedThreadId;
        }

        protected void onThreadIdLoaded(String loadedThreadId) {
            // Re-derives everyoneThread first, so the title and later sends match the new
            // participant set.
            updateEveryoneSelection();

            if( messagingService != null && isRezumed() ) {
                if( !TextUtils.isEmpty(threadId)) {
                    messagingService.clearActiveThread(threadId);
                }
                if( !TextUtils.isEmpty(loadedThreadId)) {
                    messagingService.setActiveThread(loadedThreadId);
                }
            }

            // A different id is adopted and the loader restarted on it. When the id stays empty,
            // the list is emptied and the title refreshed instead.
            if( !TextUtils.equals(threadId, loadedThreadId)) {
                threadId = loadedThreadId;
                getSupportLoaderManager().restartLoader(0, null, MessageThreadActivity.this);
            } else if( TextUtils.isEmpty(loadedThreadId)) {
                messageAdapter.swapCursor((Cursor)null);
                updateActionBarTitle();
            }
        }
    }

    private boolean hasSingleParticipant() {
        // True only for a non-null map with exactly one entry. This case drives the call menu and
        // the membership checks.
        return participants != null && participants.size() == 1;
    }

    private void setInputEnabled(boolean enabled) {
        messageInput.setEnabled(enabled);
        sendButton.setEnabled(enabled);
        // The hint for disabled input names the first participant. Callers only disable it in
        // single-participant threads.
        MessageThread.Participant participant = participants.values().iterator().next();
        messageInput.setHint(enabled ? getString(R.string.type_message) : getString(R.string.user_not_in_circle, participant.name));
        photoButton.setBackgroundResource(enabled ? R.drawable.ic_camera : R.drawable.ic_camera_disabled);
        photoButton.setEnabled(enabled);
    }

    private void subscribeToCircle() {
        // The guard prevents a second subscription. The holder is seeded with this screen's
        // circle, and only changes passing circleChanged reach onCircleUpdated.
        if (loadDisposable == null || loadDisposable.isDisposed()) {
            loadDisposable = CirclesManager.getInstance(this).getActiveCircleHolder()
                    .setValue(CirclesManager.getInstance(this).getCircle(circleId))
                    .execute()
                    .filter(CirclesManager.circleChanged())
                    .subscribe(change -> this.onCircleUpdated(change));
        }
    }

    private void onCircleUpdated(ReactiveCache.Change change) throws Exception {
        // Membership only matters for one-to-one threads. Input is re-enabled or disabled by
        // whether selectedMember is still in the updated circle.
        if (!hasSingleParticipant()) {
            return;
        }

        Circle circle = (Circle) change.getNewValue();
        setInputEnabled(isMemberInCircle(circle, selectedMember.getId()));
    }

    private void unsubscribeFromCircle() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }

    private boolean isMemberInCircle(Circle circle, String memberId){
        // A missing circle is treated as not containing the member.
        if( circle == null ) {
            return false;
        }
        return circle.hasFamilyMember(memberId);
    }

    @Override
    public int getLayout() {
        // Layout resource for the base activity to inflate, which holds the ids that setupViews
        // looks up.
        return R.layout.message2_thread;
    }
}
