/*
 * Shows one message thread of a circle, or composes a new one for chosen members, and sends text
 * and photo messages into it. Launch extras set the thread id, circle and participant map. Binding
 * the messaging service in onStart then starts the cursor loader and, when no thread id is known
 * yet, a background lookup that resolves one from circle and participants. Each loaded cursor
 * passes through setMessageCursor, which updates the adapter, read state and the scroll anchor
 * that ThreadLayoutManager restores. Broadcasts routed to invalidateData reload messages, play
 * sounds and refresh typing presence. The first message of a new thread goes through a background
 * task whose callback adopts the thread id and restarts the loader.
 */
package com.miritec.android.messaging.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.KeyboardPresence;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Message;
import com.miritec.android.core.models.gson.MessageThread;
import com.miritec.android.core.models.gson.MessageThread.Participant;
import com.miritec.android.location.PermissionsDialog;
import com.miritec.android.messaging.MessagingService;
import com.miritec.android.messaging.utils.PhotoSaver;
import com.miritec.android.shared.AlertNotifier;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.BackgroundTask;
import com.miritec.android.shared.ui.PhotoConfirmationActivity;
import com.miritec.android.shared.ui.PhotoViewerActivity;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.ButtonStyler;
import com.miritec.android.shared.utils.DisplayUtils;
import com.miritec.android.shared.utils.FileUtils;
import com.miritec.android.shared.utils.IntentAnalyticsHelper;
import com.miritec.android.shared.utils.Life360SilentException;
import com.miritec.android.shared.utils.Logger;
import com.miritec.android.shared.utils.ParticipantMap;
import com.miritec.android.shared.views.CollageAvatarView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Uses loader id 0 throughout: onServiceConnected creates it, onCreateLoader builds it,
 * onLoadFinished hands it to setMessageCursor, and onStop destroys it.
 */
public class MessageThreadActivity extends NewBaseFragmentActivity implements LoaderManager.LoaderCallbacks
{
    /**
     * REQUEST_PICK_FILE, REQUEST_PHOTO_CONFIRM and REQUEST_PHOTO_VIEW are matched in
     * onActivityResult. The other two are permission request codes, handled in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PICK_FILE = 107;
    private static final int PERMISSIONS_REQUEST_PICK_FILE = 204;
    private static final int PERMISSION_REQUEST_CALL_PHONE = 200;
    private static final int REQUEST_PHOTO_CONFIRM = 122;
    private static final int REQUEST_PHOTO_VIEW = 123;

    private String circleId;
    private String threadId;
    private String currentUserId;
    /**
     * Maps participant ids to display entries. It decides which thread findThreadId resolves, who
     * receives each send, and what the title shows. Picker taps change it in place.
     */
    private ParticipantMap<String, Participant> participants;
    /**
     * Set only when a single other member is known and found in the circle. It drives the call
     * menu item and supplies the number dialled.
     */
    private FamilyMember singleParticipant;

    /**
     * True while the last item is visible. When false, each new load restores savedPosition and
     * savedOffset instead of jumping to the end.
     */
    private boolean stickToBottom = true;
    /**
     * Set by the first cursor delivery. onResume forces a reload only after this is true.
     */
    private boolean loaded;

    private int sendSoundId;
    private int receiveSoundId;
    private SoundPool soundPool;

    private ProgressBar progressBar;
    private PermissionsDialog permissionsDialog;

    private MessageAdapter messageAdapter;
    private MessageLoader loader;
    private Cursor cursor;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * The message the context menu or photo viewer acts on. It is kept from menu creation to item
     * selection, and from launching the viewer until its result arrives.
     */
    private Message selectedMessage;
    /**
     * Built from the cursor's first row. The scroll listener checks it before sending a read
     * receipt.
     */
    private Message lastMessage;
    /**
     * Id of the cursor's last row on the previous load. The next load compares against it to
     * detect appended rows and to avoid repeating setLastRead for the same message.
     */
    private String lastMessageId;
    private String lastSenderId;
    /**
     * Adapter position and pixel top of the item to restore when not sticking to the bottom.
     * NO_POSITION when unknown.
     */
    private int savedPosition;
    private int savedOffset;

    private MessagingService messagingService;
    private EditText messageInput;
    private ImageButton sendButton;

    /**
     * Whether the horizontal member picker is in use. hideMemberSelector clears it after the first
     * send, so the picker animates away only once.
     */
    private boolean showMemberSelector;
    private boolean showKeyboard;
    private HorizontalScrollView peopleScrollView;
    private LinearLayout peopleContainer;
    private CollageAvatarView everyoneAvatar;

    /**
     * Camera output target created in pickPhoto. photoUri also survives recreation through saved
     * state, and onResume checks it against the service's pending uploads.
     */
    private File photoFile;
    private Uri photoUri;

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            messagingService = ((MessagingService.LocalBinder)service).getService();

            // The loader is started only after the service is bound, so onCreateLoader's presence
            // lookup can reach the service. initLoader reuses loader 0 if it already exists.
            getSupportLoaderManager().initLoader(0, null, MessageThreadActivity.this);

            if (messagingService != null)
            {
                // With no thread yet, the thread is resolved from circle and participants in the
                // background. The task's result then becomes the active thread.
                if (TextUtils.isEmpty(threadId))
                {
                    new LoadThreadIdTask().execute(new Void[0]);
                }
                else
                {
                    // The thread is marked active only while resumed. onPause clears it again.
                    if (isRezumed())
                    {
                        messagingService.setActiveThread(threadId);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Cleared so that later service calls see no service and skip their work.
            messagingService = null;
        }
    };

    private View.OnClickListener avatarClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The tag is set in populatePeople: either a real member, or the placeholder with id
            // "*" that stands for the Everyone item.
            FamilyMember member = (FamilyMember)view.getTag();
            CollageAvatarView collageAvatarView = (CollageAvatarView)view.findViewById(R.id.avatar);
            if (member.id.equals("*"))
            {
                selectAllPeople();
            }
            else if (everyoneAvatar.isSelected())
            {
                participants.clear();
                everyoneAvatar.setSelected(false);
                participants.put(member.id, new Participant(member.firstName));
                collageAvatarView.setSelected(true);
            }
            else
            {
                // Toggles this member. Removing the last one falls back to everyone rather than
                // leaving an empty selection.
                if (participants.containsKey(member.id))
                {
                    participants.remove(member.id);
                    collageAvatarView.setSelected(false);
                    if (participants.size() == 0)
                    {
                        selectAllPeople();
                    }
                }
                else
                {
                    participants.put(member.id, new Participant(member.firstName));
                    collageAvatarView.setSelected(true);
                }
            }
            // A new selection can map to a different thread, so the thread id is looked up again.
            // The task's onPreExecute nulls it first.
            new LoadThreadIdTask().execute(new Void[0]);
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            // RecyclerView also reports zero-distance scrolls after layout passes. Only real
            // movement is handled here.
            if (dy != 0)
            {
                // lastMessage comes from the cursor's first row. A read receipt goes out when that
                // row is sent, not flagged first, and fully visible at position 0.
                if (lastMessage != null && lastMessage.sent && !lastMessage.first
                        && layoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                {
                    markMessageRead();
                }
                // Recomputed on each movement. Scrolling up releases the bottom anchor; scrolling
                // back until the adapter's last position is visible restores it.
                stickToBottom = layoutManager.findLastVisibleItemPosition() == messageAdapter.getLastPosition();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
            // Starting a drag on the list hides the soft keyboard.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
            {
                ButtonStyler.hideKeyboard(MessageThreadActivity.this, recyclerView.getWindowToken());
            }
        }
    };

    private MessageAdapter.ActionListener messageActionListener = new MessageAdapter.ActionListener()
    {
        @Override
        public void onMessageClick(Message message)
        {
            // A failed message offers resend or delete. Otherwise only messages with valid photo
            // data open the viewer, and the message is remembered so that a delete result can be
            // matched to it.
            if (message.failedToSend)
            {
                showResendDialog(message);
            }
            else
            {
                if (message.hasValidPhotoData())
                {
                    selectedMessage = message;
                    openPhotoViewer(selectedMessage.id, message.photo.url, message.photo.width, message.photo.height);
                }
            }
        }

        @Override
        public void onLikeClick(Message message, String photoId, int liked)
        {
            // Every current participant id is sent along as a viewer of the like.
            ArrayList<String> viewers = new ArrayList<>(participants.keySet());
            MessagingService.sendCheckIn(MessageThreadActivity.this, MessagingService.CheckInAction.CheckInLike,
                    circleId, message.senderId, photoId, message.id, message.threadId, viewers, liked);
        }

        @Override
        public void onResendClick(Message message)
        {
            if (messagingService != null)
            {
                // Only photo messages are resent here. The progress bar is shown before
                // updateTitle, so the title switches to the sending text.
                if (message.hasValidPhotoData())
                {
                    Logger.debug("MessageThreadActivity", "Resending photo...");
                    progressBar.setVisibility(View.VISIBLE);
                    updateTitle();
                    messagingService.resendPhoto(circleId, participants.getIdList(), message);
                }
                else
                {
                    Logger.error("MessageThreadActivity", "Error on resend photo, message does not contain valid photo data.");
                }
            }
        }
    };

    private TextWatcher inputWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            // The send button turns gray when the field is empty.
            sendButton.setBackgroundResource(charSequence.length() > 0 ? R.drawable.btn_send : R.drawable.btn_send_gray);
            // Clearing the field ends the typing state at once, instead of waiting for the poller
            // to stop.
            if (charSequence.length() == 0)
            {
                if (messagingService != null)
                {
                    messagingService.setTyping(threadId, false);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            // beforeTextChanged sees the old text, so an empty old text means the first character
            // is arriving. That starts one poller per typing burst.
            if (charSequence.length() == 0)
            {
                messageInput.post(typingPoller);
            }
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
        }
    };

    private Runnable typingPoller = new Runnable()
    {
        @Override
        public void run()
        {
            boolean typing = false;

            // Typing counts only while resumed and with text in the field. Otherwise the poller
            // returns without rescheduling, which ends the loop.
            if (isRezumed() && messageInput.getText().length() > 0)
            {
                typing = true;
            }

            if (typing)
            {
                if (messagingService != null)
                {
                    messagingService.setTyping(threadId, true);
                }
                // Re-sends the typing state every 5000 ms for as long as the conditions above
                // hold.
                messageInput.postDelayed(this, 5000);
            }
        }
    };

    private View.OnClickListener sendClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            sendTextMessage();
        }
    };

    private View.OnClickListener photoClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Analytics.trackEvent("compose-photo");
            pickPhoto();
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
        {
            // Any editor action sends the message. Returning true consumes the event, so the
            // keyboard action does nothing else.
            sendTextMessage();

            return true;
        }
    };

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        // The loader delivers a Cursor, which is passed straight to setMessageCursor.
        setMessageCursor(loader, (Cursor)data);
    }

    public static void openWithStack(Context context)
    {
        // The intent built here is a compose intent with no circle, so onCreate falls back to the
        // active circle. addNextIntentWithParentStack puts the declared parent activities beneath
        // it, and SINGLE_TOP reuses an instance already on top.
        Intent intent = createCircleIntent(context, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder.create(context).addNextIntentWithParentStack(intent).startActivities();
    }

    public static void startWithKeyboard(Context context)
    {
        // No circle, thread or participant is given. onCreate then falls back to the active circle
        // and all connected members, with the picker and keyboard shown.
        context.startActivity(createIntent(context, null, null, null, true, true));
    }

    public static void startWithParticipant(Context context, String circleId, String participantId, boolean showKeyboard)
    {
        context.startActivity(createIntent(context, circleId, null, participantId, false, showKeyboard));
    }

    public static void startWithThread(Context context, MessageThread thread, boolean showKeyboard)
    {
        context.startActivity(createIntent(context, null, thread, null, false, showKeyboard));
    }

    public static Intent createCircleIntent(Context context, String circleId)
    {
        // Compose mode with the picker and keyboard shown. IntentAnalyticsHelper tags the intent
        // with the circle id.
        return IntentAnalyticsHelper.withCircleId(createIntent(context, circleId, null, null, true, true), circleId);
    }

    public static Intent createIntent(Context context, String circleId, MessageThread messageThread, String participantId, boolean allMembers, boolean showKeyboard)
    {
        // Empty or null values are left out, so onCreate's containsKey checks and fallbacks apply.
        // allMembers becomes the picker flag.
        Intent intent = new Intent(context, MessageThreadActivity.class);
        intent.putExtra("EXTRA_SHOW_MEMBER_SELECTOR", allMembers);
        intent.putExtra("EXTRA_SHOW_KEYBOARD", showKeyboard);
        if (!TextUtils.isEmpty(circleId))
        {
            intent.putExtra("EXTRA_CIRCLE_ID", circleId);
        }
        if (messageThread != null)
        {
            intent.putExtra("EXTRA_MESSAGE_THREAD", messageThread);
        }
        if (!TextUtils.isEmpty(participantId))
        {
            intent.putExtra("EXTRA_PARTICIPANT_ID", participantId);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        // Without extras, the picker defaults to shown and the keyboard to hidden.
        showMemberSelector = args == null || args.getBoolean("EXTRA_SHOW_MEMBER_SELECTOR", true);
        showKeyboard = args != null && args.getBoolean("EXTRA_SHOW_KEYBOARD", false);
        currentUserId = UserManager.getInstance(this).getUserId();

        if (args != null && args.containsKey("EXTRA_MESSAGE_THREAD"))
        {
            // A passed thread supplies the thread id, circle and participant map directly. The map
            // object comes from the thread itself.
            MessageThread messageThread = args.getParcelable("EXTRA_MESSAGE_THREAD");
            threadId = messageThread.id;
            circleId = messageThread.circleId;
            participants = messageThread.names;
            // A one-person thread looks that member up in the circle for the call menu.
            // singleParticipant stays null if the circle or the member is missing.
            if (participants != null && participants.size() == 1)
            {
                Circle circle = CircleManager.getInstance(this).getCircle(circleId);
                if (circle != null)
                {
                    singleParticipant = circle.getFamilyMember(participants.keySet().iterator().next());
                }
            }
        }
        else
        {
            participants = new ParticipantMap<>();

            if (args != null)
            {
                circleId = args.getString("EXTRA_CIRCLE_ID");
                threadId = args.getString("EXTRA_THREAD_ID");
                Circle circle = CircleManager.getInstance(this).getCircle(circleId);
                if (circle != null)
                {
                    // A lone participant is added only if found in the circle. An unknown id
                    // leaves the map empty, which triggers the all-members default below when
                    // there is also no thread id.
                    if (args.containsKey("EXTRA_PARTICIPANT_ID"))
                    {
                        String userId = args.getString("EXTRA_PARTICIPANT_ID");
                        singleParticipant = circle.getFamilyMember(userId);
                        if (singleParticipant != null)
                        {
                            participants.put(userId, new Participant(singleParticipant.getFirstName()));
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(circleId))
            {
                circleId = CircleManager.getInstance(this).getActiveCircleId();
            }

            // A new conversation with nobody chosen defaults to every other member whose state is
            // neither NOT_CONNECTED nor INVITED. Example: the user plus three members, one of them
            // INVITED, yields two participants.
            if (TextUtils.isEmpty(threadId) && participants.size() == 0)
            {
                Circle circle = CircleManager.getInstance(this).getCircle(circleId);
                if (circle != null)
                {
                    List<FamilyMember> members = circle.getFamilyMembers();
                    String currentUserId = UserManager.getInstance(this).getUserId();
                    for (FamilyMember member : members)
                    {
                        if (!currentUserId.equals(member.id) && !member.getState().equals(FamilyMember.State.NOT_CONNECTED) &&
                                !member.getState().equals(FamilyMember.State.INVITED))
                        {
                            participants.put(member.id, new Participant(member.firstName));
                        }
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(threadId))
        {
            participants.size();
        }

        if (!TextUtils.isEmpty(threadId))
        {
            Analytics.trackEvent("messages-thread");
        }
        else
        {
            Analytics.trackEvent("messages-compose");
        }

        // photoFile is lost on recreation, but handleCameraResult rebuilds it from this uri.
        if (savedInstanceState != null)
        {
            photoUri = savedInstanceState.getParcelable("photo_file_uri");
        }

        // The adapter starts with no cursor. In picker mode, onCreateLoader refreshes the
        // participant count.
        messageAdapter = new MessageAdapter(this, participants.size(), null);
        messageAdapter.setActionListener(messageActionListener);

        // A pool of two streams holds the send and receive sounds. load returns the ids that play
        // later.
        soundPool = ButtonStyler.createSoundPool(2);
        sendSoundId = soundPool.load(this, R.raw.life360_send_message, 1);
        receiveSoundId = soundPool.load(this, R.raw.life360_receiving_message_foreground, 1);

        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the photo uri is saved; everything else is rebuilt from the intent.
        if (photoUri != null)
        {
            outState.putParcelable("photo_file_uri", photoUri);
        }
    }

    @Override
    public int getLayout()
    {
        return R.layout.message2_thread;
    }

    public void setupViews()
    {
        // The picker views exist only in picker mode. hideMemberSelector animates the
        // peopleScrollView found here.
        if (showMemberSelector)
        {
            peopleScrollView = (HorizontalScrollView)findViewById(R.id.people_scrollview);
            peopleScrollView.setVisibility(View.VISIBLE);
            peopleContainer = (LinearLayout)findViewById(R.id.people_container);
            populatePeople();
        }

        recyclerView = (RecyclerView)findViewById(android.R.id.list);
        layoutManager = new ThreadLayoutManager(this);
        // stackFromEnd anchors short threads to the bottom, next to the input field.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(scrollListener);
        recyclerView.setAdapter(messageAdapter);

        messageInput = (EditText)findViewById(R.id.new_message);
        messageInput.addTextChangedListener(inputWatcher);
        messageInput.setOnEditorActionListener(editorActionListener);
        if (showKeyboard)
        {
            ButtonStyler.showKeyboard(messageInput);
        }

        sendButton = (ImageButton)findViewById(R.id.send_img_button);
        sendButton.setOnClickListener(sendClickListener);

        // The photo button ends up visible and wired. Clearing the field's ALIGN_PARENT_LEFT rule
        // (value 0) stops it pinning to the left edge.
        ImageButton photoButton = (ImageButton)findViewById(R.id.photo_img_button);
        photoButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)((EditText)findViewById(R.id.new_message)).getLayoutParams();
        photoButton.setVisibility(View.VISIBLE);
        photoButton.setOnClickListener(photoClickListener);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.thread_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean result = false;

        // Call is offered only in a one-to-one thread with another user who has an E.164 number.
        // Returning true displays the menu.
        if (singleParticipant != null && !currentUserId.equals(singleParticipant.id))
        {
            menu.findItem(R.id.action_call).setVisible(!TextUtils.isEmpty(singleParticipant.getE164PhoneNumberString()));
            result = true;
        }
        else
        {
            menu.findItem(R.id.action_call).setVisible(false);
            // Otherwise the menu appears only for an existing thread, outside picker mode, with at
            // least one participant.
            result = !TextUtils.isEmpty(threadId) && !showMemberSelector && participants != null && participants.size() > 0;
        }

        // The people list is offered for two or more participants.
        menu.findItem(R.id.action_view_people).setVisible(participants.size() > 1);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        if (item.getItemId() == R.id.action_view_people)
        {
            ViewThreadPeopleActivity.start(this, participants);
        }
        else if (item.getItemId() == R.id.action_call)
        {
            // With permission, the number is called directly. A SecurityException at launch is
            // reported instead of propagating.
            if (ButtonStyler.hasCallPermission(this))
            {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + singleParticipant.phoneNumber));
                try
                {
                    startActivity(intent);
                }
                catch (SecurityException e)
                {
                    Life360SilentException.report(e);
                }
            }
            else
            {
                // Without permission, the call permission is requested; onRequestPermissionsResult
                // takes over from there.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL_PHONE);
            }
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The pressed view carries its Message as its tag. The message is kept for
        // onContextItemSelected.
        selectedMessage = (Message)v.getTag();

        MenuInflater inflater = getMenuInflater();

        if (selectedMessage.hasValidPhotoData())
        {
            inflater.inflate(R.menu.photo_menu, menu);
            // Save is removed for messages that were not sent or that failed to send.
            if (!selectedMessage.sent || selectedMessage.failedToSend)
            {
                menu.removeItem(R.id.action_save);
            }
        }
        else
        {
            inflater.inflate(R.menu.message_context_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = true;
        if (selectedMessage != null)
        {
            // Handled items return true at once. Unknown items clear the selection and fall
            // through to the superclass, as does any item when nothing is selected.
            switch (item.getItemId())
            {
                case R.id.action_save:
                    if (selectedMessage.hasValidPhotoData())
                    {
                        savePhotoToGallery(selectedMessage.photo.url);
                    }
                    return result;
                case R.id.action_delete:
                    if (messagingService != null)
                    {
                        messagingService.deleteMessage(threadId, selectedMessage.id, selectedMessage);
                    }
                    return result;
                case R.id.action_copy:
                    ButtonStyler.copyToClipboard(this, selectedMessage.text);
                    return result;
                default:
                    selectedMessage = null;
            }
        }
        result = super.onContextItemSelected(item);
        return result;
    }

    private void savePhotoToGallery(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            Logger.error("MessageThreadActivity", "Error saving photo to gallery, empty url");
        }
        else
        {
            PhotoSaver.saveToGallery(url, this, new PhotoSaver.Callback()
            {
                @Override
                public void onSaveResult(boolean saved)
                {
                    // Only success shows a toast; a failed save shows nothing here.
                    if (saved)
                    {
                        DisplayUtils.makeToast(MessageThreadActivity.this, R.string.photo_saved, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Binding here and unbinding in onStop ties the service, and the loader created on
        // connection, to the visible period.
        MessagingService.bind(this, serviceConnection);
    }

    @Override
    protected void onDestroy()
    {
        // Frees the sound pool's native resources before the superclass tears down.
        soundPool.release();
        soundPool = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A picker result goes to handlePickResult; a confirmation screen result goes to
        // handleConfirmedPhoto.
        if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK)
        {
            handlePickResult(data);
        }
        else if (requestCode == REQUEST_PHOTO_CONFIRM && resultCode == RESULT_OK)
        {
            handleConfirmedPhoto(data);
        }
        // 207: the photo was deleted in the viewer
        else if (requestCode == REQUEST_PHOTO_VIEW && resultCode == 207)
        {
            String photoId = data.getStringExtra("EXTRA_PHOTO_ID");
            if (messagingService != null && this.selectedMessage != null)
            {
                // openPhotoViewer passed the message id as the photo id, so the returned id must
                // equal the selected message's id.
                if (!TextUtils.isEmpty(photoId) && this.selectedMessage.id.equals(photoId))
                {
                    messagingService.deleteMessage(threadId, this.selectedMessage.id, this.selectedMessage);
                }
            }
            this.selectedMessage = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        PermissionsDialog.Builder builder;

        switch (requestCode)
        {
            case PERMISSIONS_REQUEST_PICK_FILE:
                // Only the first result is checked. If it is granted, pickPhoto runs again and
                // re-checks both permissions.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    pickPhoto();
                }
                else
                {
                    // The dialog is only built here and kept in permissionsDialog. onResume shows
                    // it.
                    builder = new PermissionsDialog.Builder();
                    for (String permission : permissions)
                    {
                        if (permission.equals(Manifest.permission.CAMERA))
                        {
                            builder.addPermission(PermissionsDialog.PermissionType.Camera);
                        }
                        else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            builder.addPermission(PermissionsDialog.PermissionType.Storage);
                        }
                    }
                    permissionsDialog = builder.build();
                }
                break;

            case PERMISSION_REQUEST_CALL_PHONE:
                // The && binds first. The dialer opens if the first result is denied, or if no
                // rationale should be shown; otherwise a phone permission dialog is queued for
                // onResume.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE))
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + singleParticipant.phoneNumber));
                    startActivity(intent);
                }
                else
                {
                    builder = new PermissionsDialog.Builder();
                    builder.addPermission(PermissionsDialog.PermissionType.Phone);
                    permissionsDialog = builder.build();
                }
                break;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Destroying loader 0 means the next onServiceConnected initLoader builds a fresh loader.
        getSupportLoaderManager().destroyLoader(0);
        MessagingService.unbind(this, serviceConnection);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The bar shows only while the bound service still holds this photo uri as pending. With
        // no service or no uri, it is hidden.
        if (messagingService != null && photoUri != null && messagingService.hasPendingPhoto(photoUri))
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            progressBar.setVisibility(View.GONE);
        }

        // A dialog queued by a permission result is shown once and then dropped.
        if (permissionsDialog != null)
        {
            permissionsDialog.show(getSupportFragmentManager(), "permissions_dialog");
            permissionsDialog = null;
        }

        updateTitle();
        // ADJUST_RESIZE while visible keeps the input above the keyboard. onPause switches back to
        // ADJUST_PAN.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Each resume without a thread retries the lookup.
        if (TextUtils.isEmpty(threadId))
        {
            new LoadThreadIdTask().execute(new Void[0]);
        }
        else
        {
            if (messagingService != null)
            {
                messagingService.setActiveThread(threadId);
            }
            // After the first load, presence and messages are refreshed to catch anything that
            // arrived while paused.
            if (loaded && loader != null)
            {
                updatePresence();
                loader.forceLoad();
            }
        }

        AlertNotifier.dismissCircleAlerts(this, circleId);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Pairs with the setActiveThread calls made on resume and on service connection.
        if (!TextUtils.isEmpty(threadId) && messagingService != null)
        {
            messagingService.clearActiveThread(threadId);
        }

        // Records the anchor that ThreadLayoutManager restores.
        saveScrollPosition();
    }

    @Override
    protected void invalidateData(Intent intent)
    {
        String action = intent.getAction();
        // Broadcasts are ignored until a thread exists, and ignored unless they carry this
        // thread's id.
        if (action == null || TextUtils.isEmpty(threadId))
        {
            return;
        }

        if (!intent.hasExtra("EXTRA_THREAD_ID") || !threadId.equals(intent.getStringExtra("EXTRA_THREAD_ID")))
        {
            return;
        }

        // Actions are matched by suffix, using the same strings listed in getActionListenerList.
        if (action.endsWith(".MessagingService.MESSAGING_UPDATE"))
        {
            loader.forceLoad();
        }
        else if (action.endsWith(".MessagingService.MESSAGE_RECEIVED"))
        {
            String senderId = intent.getStringExtra("EXTRA_SENDER_ID");
            // The receive sound plays only for other people's messages; the send sound already
            // played when sending.
            if (!senderId.equals(currentUserId))
            {
                soundPool.play(receiveSoundId, 1, 1, 1, 0, 1);
            }
        }
        else if (action.endsWith(".MessagingService.MESSAGING_KEYBOARD_PRESENCE_UPDATE"))
        {
            updatePresence();
        }
        else if (action.endsWith(".MessagingService.PHOTO_UPLOAD_RESULT"))
        {
            Logger.debug("MessageThreadActivity", "Broadcast received: PHOTO_UPLOAD_RESULT");
            // Hiding the bar before updateTitle puts the names back in the title. The reload then
            // shows the uploaded photo.
            progressBar.setVisibility(View.GONE);
            updateTitle();
            soundPool.play(sendSoundId, 1, 1, 1, 0, 1);
            loader.forceLoad();
        }
    }

    @Override
    protected String[] getActionListenerList()
    {
        // Action suffixes handled by invalidateData. A suffix missing here is never delivered
        // there.
        String[] result = new String[]{
                ".MessagingService.MESSAGING_UPDATE",
                ".MessagingService.MESSAGING_KEYBOARD_PRESENCE_UPDATE",
                ".MessagingService.PHOTO_UPLOAD_RESULT",
                ".MessagingService.MESSAGE_RECEIVED",
        };
        return result;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // In picker mode the participant set can change between loads, so the title and the
        // adapter's participant count are refreshed here.
        if (showMemberSelector)
        {
            updateTitle();
            messageAdapter.setParticipantCount(participants.size());
        }
        updatePresence();

        // Built for the current threadId, which restartLoader re-reads after the id changes. The
        // reference is kept for forceLoad in onResume and invalidateData.
        loader = new MessageLoader(this, threadId);
        return loader;
    }

    private void saveScrollPosition()
    {
        // Records only when detached from the bottom with items present. Example: first visible
        // position 12 with a view top of -40 px gives savedPosition 12 and savedOffset -40.
        if (!stickToBottom && messageAdapter.getItemCount() > 0)
        {
            savedPosition = layoutManager.findFirstVisibleItemPosition();
            savedOffset = savedPosition != RecyclerView.NO_POSITION ? layoutManager.findViewByPosition(savedPosition).getTop() : RecyclerView.NO_POSITION;
        }
    }

    public void setMessageCursor(Loader<Cursor> loader, Cursor data)
    {
        loaded = true;

        int oldCount = cursor != null ? cursor.getCount() : 0;
        int newCount = data != null ? data.getCount() : 0;

        // Before the cursors are swapped, the anchor item is found again in the new data by
        // message id, so rows added or removed before it move the restore position.
        if (!stickToBottom && messageAdapter.getItemCount() > 0)
        {
            int position = layoutManager.findFirstVisibleItemPosition();
            savedPosition = RecyclerView.NO_POSITION;
            String id = null;
            if (cursor.moveToPosition(position))
            {
                id = Message.getId(cursor);
            }
            if (!TextUtils.isEmpty(id))
            {
                // The search starts at the old position shifted by the change in row count, then
                // walks down to 0. Example: anchor at 10, old count 50, new count 53 starts at 13;
                // if that row holds the id, savedPosition is 13.
                for (int i = position + (newCount - oldCount); i >= 0; --i)
                {
                    if (data.moveToPosition(i) && id.equals(Message.getId(data)))
                    {
                        savedPosition = i;
                        break;
                    }
                }
            }

            // The top of the view at the old position is reused as the offset for the matched new
            // position.
            savedOffset = savedPosition != RecyclerView.NO_POSITION ? layoutManager.findViewByPosition(position).getTop() : RecyclerView.NO_POSITION;
        }

        cursor = data;

        boolean added = false;
        // Growth counts as an append when the row at oldCount - 1 still holds the previous last
        // id. Example: 20 rows whose last id matched, now 22 rows, calls setCursor(data, 2).
        if (newCount > oldCount)
        {
            if (data.moveToPosition(oldCount - 1))
            {
                String id = Message.getId(data);
                if (id.equals(lastMessageId))
                {
                    added = true;
                }
            }
        }

        if (added)
        {
            messageAdapter.setCursor(data, newCount - oldCount);
        }
        else
        {
            messageAdapter.setCursor(data);
        }

        // The last row is the newest message. A new last message from someone else is marked read
        // in the service.
        if (data != null && data.moveToPosition(newCount - 1))
        {
            lastSenderId = Message.getSenderId(data);
            String id = Message.getId(data);
            if (messagingService != null && !id.equals(lastMessageId) && !lastSenderId.equals(currentUserId))
            {
                messagingService.setLastRead(threadId, id);
            }
            lastMessageId = id;
        }
        else
        {
            lastMessageId = null;
            lastSenderId = null;
        }

        // Runs on every load that has both a thread and a last message, including the user's own
        // messages.
        if (!TextUtils.isEmpty(threadId) && !TextUtils.isEmpty(lastMessageId) && messagingService != null)
        {
            messagingService.updateLastRead(threadId, lastMessageId, lastSenderId);
        }

        // The first row becomes lastMessage, which the scroll listener checks at position 0.
        if (data != null && data.moveToFirst())
        {
            lastMessage = new Message(data);
        }
        else
        {
            lastMessage = null;
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        // Drops the adapter's reference to the cursor being reset.
        messageAdapter.setCursor((Cursor)null);
    }

    private void updateTitle()
    {
        // While a photo is sending, the title shows the sending text instead of names.
        if (progressBar.getVisibility() != View.VISIBLE)
        {
            Circle circle = CircleManager.getInstance(this).getCircle(circleId);

            int count = 0;
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, Participant> entry : participants.entrySet())
            {
                String name = null;
                // A name comes from the participant entry, or else from the circle's member
                // record. An entry with no name still counts toward the two entries examined.
                if (entry.getValue() != null)
                {
                    name = entry.getValue().name;
                }
                if (TextUtils.isEmpty(name) && circle != null)
                {
                    FamilyMember member = circle.getFamilyMember(entry.getKey());
                    if (member != null)
                    {
                        name = member.firstName;
                    }
                }
                if (!TextUtils.isEmpty(name))
                {
                    builder.append(name).append(", ");
                }

                count++;
                if (count >= 2)
                {
                    break;
                }
            }
            String result = builder.toString();
            // A length over 2 means at least one name plus ", " was added. Example: Ann, Ben, Cara
            // and Dan give "Ann, Ben, " followed by plus_x formatted with 2; only Ann and Ben give
            // "Ann, Ben" once the trailing ", " is cut.
            if (result.length() > 2)
            {
                int remaining = participants.size() - 2;
                if (remaining > 0)
                {
                    result += String.format(getString(R.string.plus_x), remaining);
                }
                else
                {
                    result = result.substring(0, result.length() - 2);
                }
                getSupportActionBar().setTitle(result);
            }
            else
            {
                getSupportActionBar().setTitle("");
            }
        }
        else
        {
            getSupportActionBar().setTitle(R.string.sending_photo);
        }
    }

    private void populatePeople()
    {
        peopleContainer.removeAllViews();

        CircleManager circleManager = CircleManager.getInstance(this);
        String currentUserId = UserManager.getInstance(this).getUserId();

        // The picker uses the current circle, not circleId. The list is filtered through its
        // iterator to drop the user and members who are NOT_CONNECTED or INVITED.
        List<FamilyMember> members = circleManager.getCurrentCircle().getFamilyMembers();
        Iterator<FamilyMember> iterator = members.iterator();
        while (iterator.hasNext())
        {
            FamilyMember member = iterator.next();
            if (currentUserId.equals(member.id) || member.getState().equals(FamilyMember.State.NOT_CONNECTED) ||
                    member.getState().equals(FamilyMember.State.INVITED))
            {
                iterator.remove();
            }
        }
        LayoutInflater inflater = LayoutInflater.from(this);

        // The Everyone item is added first, at index 0. selectAllPeople starts from index 1
        // because of this.
        View item = inflater.inflate(R.layout.message2_thread_people_item, peopleContainer, false);
        everyoneAvatar = (CollageAvatarView)item.findViewById(R.id.avatar);
        everyoneAvatar.setFamilyMembers(members);
        TextView nameView = (TextView)item.findViewById(R.id.name);
        nameView.setText(getString(R.string.everyone));
        // Everyone is selected when the participant count equals the filtered member count. In
        // that case no individual avatar is marked.
        boolean all = participants.size() == members.size();
        if (all)
        {
            everyoneAvatar.setSelected(true);
        }
        item.setOnClickListener(avatarClickListener);
        // The placeholder member with id "*" marks this item for avatarClickListener.
        item.setTag(new FamilyMember(null, null, "*"));
        peopleContainer.addView(item);

        for (FamilyMember member : members)
        {
            if (!currentUserId.equals(member.getId()))
            {
                item = inflater.inflate(R.layout.message2_thread_people_item, peopleContainer, false);
                CollageAvatarView avatarView = (CollageAvatarView)item.findViewById(R.id.avatar);
                avatarView.setFamilyMember(member);

                nameView = (TextView)item.findViewById(R.id.name);
                nameView.setText(member.getFirstName());
                if (!all)
                {
                    if (participants.containsKey(member.getId()))
                    {
                        avatarView.setSelected(true);
                    }
                }
                item.setTag(member);
                item.setOnClickListener(avatarClickListener);
                peopleContainer.addView(item);
            }
        }
    }

    private void selectAllPeople()
    {
        // Rebuilds participants from each member item in the picker, from index 1 on. Only the
        // Everyone avatar ends up selected.
        participants.clear();
        ((CollageAvatarView)everyoneAvatar).setSelected(true);
        for (int i = 1, size = peopleContainer.getChildCount(); i < size; ++i)
        {
            View child = peopleContainer.getChildAt(i);
            FamilyMember member = (FamilyMember)child.getTag();
            participants.put(member.id, new Participant(member.firstName));
            child.findViewById(R.id.avatar).setSelected(false);
        }
    }

    private void markMessageRead()
    {
        if (messagingService != null)
        {
            // Sends a read receipt for lastMessage; the scroll listener checks that it is non-null
            // before calling.
            messagingService.sendReadReceipt(circleId, threadId, lastMessage.id);
        }
    }

    private void scrollToBottom()
    {
        // Jumps to the adapter's last position.
        layoutManager.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    private void openPhotoViewer(String photoId, String photoUrl, int photoWidth, int photoHeight)
    {
        // Nothing opens without a url. The id lets the viewer report back which photo it deleted.
        if (!TextUtils.isEmpty(photoUrl))
        {
            Intent intent = new Intent(this, PhotoViewerActivity.class);
            intent.putExtra("EXTRA_PHOTO_URL", photoUrl);
            intent.putExtra("EXTRA_PHOTO_WIDTH", photoWidth);
            intent.putExtra("EXTRA_PHOTO_HEIGHT", photoHeight);
            if (!TextUtils.isEmpty(photoId))
            {
                intent.putExtra("EXTRA_PHOTO_ID", photoId);
            }
            startActivityForResult(intent, REQUEST_PHOTO_VIEW);
        }
    }

    private void showResendDialog(final Message message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.failed_to_send).setMessage(R.string.we_can_try_to_resend_or_you_can_delete)
                .setPositiveButton(R.string.resend, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (messagingService != null)
                        {
                            // Resend passes the participant map itself, cast to HashMap. Delete
                            // asks the service to remove the failed message by id.
                            messagingService.resendMessage(circleId, (HashMap)participants, message);
                        }
                    }
                })
                .setNegativeButton(R.string.btn_delete, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (messagingService != null)
                        {
                            messagingService.removeFailedMessage(threadId, message.id);
                        }
                    }
                });
        builder.create().show();
    }

    private void updatePresence()
    {
        ArrayList<KeyboardPresence> keyboardPresenceList = null;
        if (messagingService != null)
        {
            keyboardPresenceList = messagingService.getKeyboardPresence(threadId);
        }
        // A missing or empty list, including when no service is bound, clears the typing
        // indicators.
        if (keyboardPresenceList != null && keyboardPresenceList.size() > 0)
        {
            messageAdapter.setKeyboardPresence(keyboardPresenceList);
        }
        else
        {
            messageAdapter.clearKeyboardPresence();
        }
    }

    private void sendTextMessage()
    {
        String text = messageInput.getText().toString();
        if (!TextUtils.isEmpty(text))
        {
            soundPool.play(sendSoundId, 1, 1, 1, 0, 1);
            // A new conversation has to create its thread in the background. The task's callback
            // then clears the field and adopts the thread id.
            if (TextUtils.isEmpty(threadId))
            {
                new SendTextTask(circleId, participants, text).execute(new Void[0]);
            }
            else
            {
                // Sending forces stick-to-bottom so the new message scrolls into view.
                stickToBottom = true;
                if (messagingService != null)
                {
                    messagingService.sendText(circleId, threadId, participants.getIdList(), text, Analytics.MessageType.TEXT);
                }
                messageInput.setText("");
                // The first send in picker mode hides the picker, fixing the recipients.
                if (showMemberSelector)
                {
                    hideMemberSelector();
                }
                // Menu visibility depends on threadId and showMemberSelector, which may just have
                // changed.
                supportInvalidateOptionsMenu();
            }
        }
    }

    private void sendPhotoMessage(String text, Uri photoUri, Analytics.MessageType photoSource)
    {
        // Uses the same new-thread or existing-thread split as text sending. The bar is shown
        // before updateTitle, and a PHOTO_UPLOAD_RESULT broadcast hides it again.
        if (TextUtils.isEmpty(threadId))
        {
            progressBar.setVisibility(View.VISIBLE);
            updateTitle();
            new SendPhotoTask(circleId, participants, text, photoUri, photoSource).execute(new Void[0]);
        }
        else
        {
            stickToBottom = true;
            if (messagingService != null)
            {
                progressBar.setVisibility(View.VISIBLE);
                updateTitle();
                messagingService.sendPhoto(circleId, threadId, participants.getIdList(), photoUri, text, photoSource);
            }
            if (showMemberSelector)
            {
                hideMemberSelector();
            }
            supportInvalidateOptionsMenu();
        }
    }

    private void pickPhoto()
    {
        String[] permissions = new String[]{ Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        // The chooser opens only when checkPermissions returns false.
        // PERMISSIONS_REQUEST_PICK_FILE is the code onRequestPermissionsResult handles.
        if (!ButtonStyler.checkPermissions(this, permissions, PERMISSIONS_REQUEST_PICK_FILE))
        {
            // The gallery pick is the base of the chooser. The camera is added as an extra choice
            // only when an app handles it and an output file could be created.
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(pickIntent, getString(R.string.choose_photo));

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity(getPackageManager()) != null)
            {
                photoFile = null;
                try
                {
                    photoFile = FileUtils.createImageFile(this);
                }
                catch (IOException ex)
                {
                    // without an output file the chooser offers the gallery only
                }

                if (photoFile != null)
                {
                    // photoUri is set before launch, so the camera result path and saved state
                    // know the target file.
                    photoUri = Uri.fromFile(photoFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ cameraIntent });
                }
            }

            startActivityForResult(chooserIntent, REQUEST_PICK_FILE);
        }
    }

    private void handlePickResult(Intent data)
    {
        // A result carrying a data uri came from the gallery. Anything else is treated as the
        // camera, which wrote to the EXTRA_OUTPUT file.
        if (data != null && data.getData() != null)
        {
            handleGalleryResult(data);
        }
        else
        {
            handleCameraResult();
        }
    }

    private void handleCameraResult()
    {
        // After recreation photoFile is null, so it is rebuilt from the saved photoUri.
        if (photoFile == null)
        {
            photoFile = photoFileFromUri();
        }

        if (photoFile != null)
        {
            Uri uri = Uri.fromFile(photoFile);
            if (uri != null)
            {
                Logger.debug("MessageThreadActivity", "Selected photo from camera, uri = " + uri.toString());
                photoUri = uri;
                // Camera photos are sent straight away, skipping the confirmation screen.
                sendPhotoMessage("", uri, Analytics.MessageType.PHOTO_GALLERY);
            }
            else
            {
                Toast.makeText(this, R.string.cant_load_pictures, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, R.string.cant_load_pictures, Toast.LENGTH_LONG).show();
        }
    }

    private void handleGalleryResult(Intent data)
    {
        if (data != null)
        {
            Uri uri = data.getData();
            String mimeType = getContentResolver().getType(uri);
            // Only content whose MIME type starts with "image" continues to the confirmation
            // screen; anything else shows a toast.
            if (mimeType == null || !mimeType.toLowerCase().startsWith("image"))
            {
                Logger.error("MessageThreadActivity", "Mime type for loaded uri is not of 'image' type: " + mimeType + " uri: " + uri);
                uri = null;
            }

            if (uri != null)
            {
                Intent intent = new Intent(this, PhotoConfirmationActivity.class);
                intent.putExtra("PHOTO_URI", uri);
                this.startActivityForResult(intent, REQUEST_PHOTO_CONFIRM);
            }
            else
            {
                Toast.makeText(this, R.string.cant_load_pictures, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, R.string.cant_load_pictures, Toast.LENGTH_LONG).show();
        }
    }

    private void handleConfirmedPhoto(Intent data)
    {
        // The confirmation screen returns the uri under PHOTO_URI. Without extras, nothing is
        // sent.
        Bundle bundle = data.getExtras();
        if (bundle != null)
        {
            Uri uri = bundle.getParcelable("PHOTO_URI");
            Logger.debug("MessageThreadActivity", "Confirmed photo, uri = " + uri.toString());
            photoUri = uri;
            sendPhotoMessage("", uri, Analytics.MessageType.PHOTO_CAPTURE);
        }
    }

    private File photoFileFromUri()
    {
        // Takes the path part of the uri; this matches the file uris pickPhoto creates.
        return photoUri != null ? new File(photoUri.getPath()) : null;
    }

    private void hideMemberSelector()
    {
        if (showMemberSelector)
        {
            // Cleared first, so later calls return without animating again.
            showMemberSelector = false;
            final View shadow = findViewById(R.id.shadow);
            // Picker and shadow slide up by their combined height over 300 ms. When the animation
            // ends, the picker is hidden and its items removed.
            int offset = peopleScrollView.getHeight() + shadow.getHeight();
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(peopleScrollView, "translationY", -offset),
                    ObjectAnimator.ofFloat(shadow, "translationY", -offset)
            );
            set.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {
                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                    peopleScrollView.setVisibility(View.GONE);
                    peopleContainer.removeAllViews();
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {
                }
            });
            set.setDuration(300).start();
        }
    }

    private class LoadThreadIdTask extends AsyncTask
    {

        @Override
        protected Object doInBackground(Object[] params)
        {
            return fetchThreadId((Void[])params);
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the main thread before the lookup. While the lookup runs, threadId reads as
            // null, so sends take the new-thread path.
            threadId = null;
        }

        @Override
        protected void onPostExecute(Object threadId)
        {
            onThreadIdLoaded((String)threadId);
        }

        protected String fetchThreadId(Void... args)
        {
            // Runs off the main thread and reads the shared participant map. It yields null
            // without a service.
            return messagingService != null ? messagingService.findThreadId(circleId, participants) : null;
        }

        protected void onThreadIdLoaded(String result)
        {
            // The active thread moves in the service only while resumed.
            if (messagingService != null && isRezumed())
            {
                if (!TextUtils.isEmpty(threadId))
                {
                    messagingService.clearActiveThread(threadId);
                }
                if (!TextUtils.isEmpty(result))
                {
                    messagingService.setActiveThread(result);
                }
            }

            // Because onPreExecute nulled threadId, any non-null result counts as a change and
            // restarts loader 0. A null result clears the list and title instead.
            if (!TextUtils.equals(threadId, result))
            {
                threadId = result;
                getSupportLoaderManager().restartLoader(0, null, MessageThreadActivity.this);
            }
            else if (TextUtils.isEmpty(result))
            {
                messageAdapter.setCursor((Cursor)null);
                updateTitle();
            }
        }
    }

    /**
     * Creates the first message of a new thread in the background. The service assigns the thread,
     * which taskCallback reads from the returned message.
     */
    private class SendTextTask extends BackgroundTask
    {
        protected String circleId;
        protected ParticipantMap<String, Participant> participants;
        protected String text;

        @Override
        protected Object doInBackground(Object[] params)
        {
            return sendTextInBackground((Void[])params);
        }

        public SendTextTask(String circleId, ParticipantMap<String, Participant> participants, String text)
        {
            // taskCallback is an instance field initialised while the activity is constructed, so
            // it is set before any task exists.
            super(MessageThreadActivity.this, taskCallback);
            this.circleId = circleId;
            this.participants = participants;
            this.text = text;
        }

        protected Message sendTextInBackground(Void... args)
        {
            Message result = null;
            if (messagingService != null)
            {
                result = messagingService.createTextMessage(circleId, null, participants.getIdList(), text, Analytics.MessageType.TEXT);
            }
            // A missing service, a null result or an unsent message is reported through
            // fail(null).
            if (messagingService == null || result == null || !result.sent)
            {
                fail(null);
            }
            return result;
        }
    }

    /**
     * Reuses the text task's setup and callback, overriding the background step to create a photo
     * message from photoUri.
     */
    private class SendPhotoTask extends SendTextTask
    {
        private Uri photoUri;
        private Analytics.MessageType photoSource;

        @Override
        protected Object doInBackground(Object[] params)
        {
            return sendTextInBackground((Void[])params);
        }

        public SendPhotoTask(String circleId, ParticipantMap<String, Participant> participants, String text,
                             Uri photoUri, Analytics.MessageType photoSource)
        {
            super(circleId, participants, text);
            this.photoUri = photoUri;
            this.photoSource = photoSource;
        }

        @Override
        protected Message sendTextInBackground(Void... args)
        {
            Message result = null;
            if (messagingService != null)
            {
                result = messagingService.createPhotoMessage(circleId, null, participants.getIdList(), photoUri, "", photoSource);
            }
            if (messagingService == null || result == null || !result.sent)
            {
                fail(null);
            }
            return result;
        }
    }

    /**
     * Callback to handle sending Text and Image Messages
     */
    private BackgroundTask.BackgroundTaskCallback<Message> taskCallback = new BackgroundTask.BackgroundTaskCallback<Message>()
    {
        @Override
        public void onBackgroundTaskResult(Message result)
        {
            // Receives the created message from a SendTextTask or SendPhotoTask.
            onMessageSent(result);
        }

        // Adopts the service-assigned thread id and makes it active when resumed. Restarting
        // loader 0 loads the new thread's messages; the picker hides and the keyboard reopens.
        public void onMessageSent(Message message)
        {
            messageInput.setText("");
            hideMemberSelector();

            threadId = message.threadId;
            if (isRezumed())
            {
                messagingService.setActiveThread(threadId);
            }
            getSupportLoaderManager().restartLoader(0, null, MessageThreadActivity.this);

            ButtonStyler.showKeyboard(MessageThreadActivity.this, messageInput);
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onBackgroundTaskCancelled()
        {

        }

        @Override
        public void onBackgroundTaskError(Exception e)
        {
            // Any background failure shows a generic server error toast.
            Toast.makeText(MessageThreadActivity.this, R.string.server_fail, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * On item inserts and on reattach, either jumps to the end or restores the saved anchor, using
     * the activity's stickToBottom, savedPosition and savedOffset.
     */
    private class ThreadLayoutManager extends LinearLayoutManager
    {

        public ThreadLayoutManager(Context context)
        {
            super(context);
        }

        @Override
        public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount)
        {
            super.onItemsAdded(recyclerView, positionStart, itemCount);
            // Skipped until at least one child has been laid out.
            if (getChildCount() > 0)
            {
                if (stickToBottom)
                {
                    scrollToBottom();
                }
                else
                {
                    layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
                }
            }
        }

        @Override
        public void onAttachedToWindow(RecyclerView recyclerView)
        {
            super.onAttachedToWindow(recyclerView);
            // Applies the same restore when the list is attached to the window again.
            if (getChildCount() > 0)
            {
                if (stickToBottom)
                {
                    scrollToBottom();
                }
                else
                {
                    layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
                }
            }
        }
    }
}
