/*
 * Runs a background messaging sync for a logged-in user: it subscribes to the user's PubNub
 * channel, fetches threads and messages over HTTP with Volley, saves them in MessageStore and
 * tells the UI about changes through broadcasts. Incoming events and HTTP responses become tasks
 * queued on a MessageHandler running on the "messaging" HandlerThread, so store work stays off the
 * main thread. A reference-counted static wake lock is acquired before each asynchronous step and
 * released when its callback or start command runs. The service stops itself once it is unbound
 * and no activity has been marked for five minutes, checked again through an AlarmManager alarm.
 */
package com.miritec.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.miritec.android.AppExecutors;
import com.miritec.android.storage.MessageStore;
import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.network.ImageLoaderProvider;
import com.miritec.android.data.UserManager;
import com.miritec.android.managers.AccountManager2;
import com.miritec.android.managers.ActionRequestSender;
import com.miritec.android.models.gson.KeyboardPresence;
import com.miritec.android.models.gson.Message;
import com.miritec.android.models.gson.MessageReadReceipt;
import com.miritec.android.models.gson.MessageThread;
import com.miritec.android.models.gson.MessageThreads;
import com.miritec.android.models.gson.Messages;
import com.miritec.android.services.requestservice.CustomRequest;
import com.miritec.android.utils.DensityUtils;
import com.miritec.android.utils.HttpStatus;
import com.miritec.android.utils.KeyboardUtils;
import com.miritec.android.utils.Life360SilentException;
import com.miritec.android.utils.MessageHandler;
import com.miritec.android.utils.ParticipantMap;
import com.miritec.android.utils.SparseMessageList;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagingService extends Service
{

  /**
   * Hands in-process clients the running service instance so they can call its public methods
   * directly.
   */
  public class LocalBinder extends Binder
  {

    public MessagingService getService()
    {
      return MessagingService.this;
    }
  }

  /**
   * Restarts the service after boot, or when a package is replaced and the broadcast's data string
   * contains this app's package name.
   */
  public static class MessagingReceiver extends BroadcastReceiver
  {

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
      String s;
      if (intent != null)
      {
        s = intent.getAction();
      } else
      {
        s = null;
      }
      if (!TextUtils.isEmpty(s) && (s.equals("android.intent.action.BOOT_COMPLETED") || (s.equals("android.intent.action.PACKAGE_REPLACED") && intent.getDataString().contains(context.getPackageName()))))
      {
        MessagingService.start(context);
      }
    }
  }

  /**
   * Handles a normal or forced message fetch for one thread and queues a ProcessMessagesTask for
   * the reply.
   */
  class MessagesResponseListener
    implements com.android.volley.Response.Listener
  {

    String threadId;

    @Override
    public void onResponse(final Object response)
    {
      handleResponse((Messages)response, false);
    }

    public MessagesResponseListener(String s)
    {
      threadId = s;
    }

    public void handleResponse(Messages messages, boolean hasOlderMessages)
    {
      // The task is queued before the wake lock from requestMessages is released, so the lock does
      // not drop before the handler has work pending.
      handler.enqueue(new ProcessMessagesTask(MessagingService.this, threadId, messages));
      MessagingService.releaseWakeLock(MessagingService.this);
    }
  }

  enum RequestType
  {
    THREADS,
    MESSAGES,
    READ_RECEIPTS,
    KEYBOARD_PRESENCE,
    INVALID
  }


  /**
   * Holds a key for each thread whose messages have been requested, which stops requestMessages
   * from sending a second unforced request; the error listener removes the key so a later call can
   * retry.
   */
  HashMap<String, ArrayList<Message>> messagesByThread;



  /**
   * Created in onCreate only when the user is logged in, so it is null when the service started
   * logged out.
   */
  MessageHandler handler;

  private com.android.volley.Response.ErrorListener errorListener = new ThreadsErrorListener(this);

  private BroadcastReceiver receiver;

  private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);



  /**
   * Typing state per thread, guarded by synchronizing on the map itself; setCurrentThreadId and
   * clearCurrentThreadId add and remove entries, so it normally holds only the open thread.
   */
  HashMap<String, SparseMessageList<KeyboardPresence>> presenceByThread;

  /**
   * Gap between elapsedRealtime and uptimeMillis from the last check; -1 means it has not been
   * measured yet.
   */
  private long clockOffset = -1L;

  boolean online;

  private final IBinder binder = new LocalBinder();

  private Timer timer;

  /**
   * Caches store.getChannelKey results per thread; use it only under its own lock.
   */
  private HashMap<String, String> channelCache;



  /**
   * Set when resync forces a PubNub reconnect after the device slept.
   */
  boolean woken;

  private HandlerThread handlerThread;

  /**
   * elapsedRealtime in ms of the last marked activity, or 0 once markActivity(false) runs;
   * getStopTime adds five minutes to it.
   */
  private long lastActivity;

  /**
   * True between onBind/onRebind and onUnbind; while set, isActive keeps the service alive.
   */
  private boolean bound;

  private String currentThreadId;

  /**
   * One process-wide lock shared by all instances and by the static start helper, created lazily
   * in getWakeLock.
   */
  private static PowerManager.WakeLock wakeLock;
  private com.android.volley.Response.Listener<MessageThreads> threadsListener = new ThreadsResponseListener(this);
  private com.pubnub.api.Callback pubnubCallback = new GeneralCallback(this);
  com.pubnub.api.Callback messageCallback = new MessageCallback(this);
  com.pubnub.api.Callback presenceCallback = new PresenceCallback(this);
  MessageStore store;
  private com.pubnub.api.Callback historyCallback = new HistoryCallback(this);
  com.pubnub.api.Callback sendCallback = new SendCallback(this);
  com.pubnub.api.Pubnub pubnub;
  private com.pubnub.api.Callback publishCallback = new PublishCallback(this);

  /**
   * Drops the thread's in-flight marker so the next requestMessages call for it can send again,
   * then releases the wake lock taken for the request.
   */
  private class MessagingErrorListener
      implements com.android.volley.Response.ErrorListener
  {

    @Override
    public void onErrorResponse(final com.android.volley.VolleyError error)
    {
      messagesByThread.remove(threadId);
      MessagingService.releaseWakeLock(MessagingService.this);
    }
    private String threadId;

    public MessagingErrorListener(final String threadId)
    {
      this.threadId = threadId;
    }

  }

  /**
   * Handles paging requests that carried a "before" id and were not forced, queuing a
   * ProcessOlderMessagesTask instead.
   */
  class OlderMessagesResponseListener
    implements com.android.volley.Response.Listener
  {

    String threadId;

    @Override
    public void onResponse(final Object object)
    {
      handleResponse((Messages)object, false);
    }

    public OlderMessagesResponseListener(final String threadId)
    {
      this.threadId = threadId;
    }

    public void handleResponse(final Messages messages, final boolean hasOlderMessages)
    {
      handler.enqueue(new ProcessOlderMessagesTask(MessagingService.this, threadId, messages));
      MessagingService.releaseWakeLock(MessagingService.this);
    }
  }
  /**
   * Seconds since the epoch of the last sync; 0 means none, which makes fetchHistory fall back to
   * a full fetchThreads.
   */
  long lastSyncTime = 0L;
  /**
   * elapsedRealtime in ms of the last ActionRequestSender call per channel, used by
   * notifyThreadChanged to throttle to one call per 5 seconds.
   */
  private final HashMap<String, Long> lastFetchTimes = new HashMap<>();
  /**
   * Creates an intent targeting this service.
   * @param context current context.
   */
  private static Intent createIntent(final Context context)
  {
    return new Intent(context, MessagingService.class);
  }

  /**
   * Retrieves the wake lock counter, or create one in the context.
   * @param context to create wake lock within.
   * @return wake lock counter.
   */
  private static PowerManager.WakeLock getWakeLock(final Context context)
  {
    if (wakeLock == null)
    {
      final Class cls = MessagingService.class;
      synchronized (cls)
      {
        // Checked again under the class lock so two threads racing past the first check cannot
        // create two locks.
        if (wakeLock == null)
        {
          wakeLock = ((PowerManager)context.getSystemService("power")).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, cls.getName());
          // With reference counting, each acquire needs one release before the lock lets the CPU
          // sleep.
          wakeLock.setReferenceCounted(true);
        }
      }
    }
    return wakeLock;
  }

  static void acquireWakeLock(final Context context)
  {
    getWakeLock(context).acquire();
  }

  static void releaseWakeLock(final Context context)
  {
    final PowerManager.WakeLock wakeLock1 = getWakeLock(context);
    // Releasing an unheld reference-counted lock throws, so callers with nothing left to release
    // are ignored.
    if (wakeLock1.isHeld())
    {
      wakeLock1.release();
    }
  }

  /**
   * Starts the messaging service, holding a wake lock until the start command is handled.
   */
  public static void start(final Context context)
  {
    // The lock is taken before startService and released in onStartCommand when it sees
    // ACTION_START, which keeps the device awake until the service handles the start.
    acquireWakeLock(context);
    final Intent intent = createIntent(context);
    intent.setAction(context.getPackageName() + ".MessagingService.ACTION_START");
    context.startService(intent);
  }

  /**
   * Retrieves the threads from server.
   */
  public static void updateThreads(final Context context)
  {
    final Intent intent = createIntent(context);
    intent.setAction(context.getPackageName() + ".MessagingService.ACTION_UPDATE_THREADS");
    context.startService(intent);
  }


  /**
   * Signals the messaging service to close pubnub and quit service app.
   */
  public static void logout(final Context context)
  {
    final Intent intent = createIntent(context);
    intent.setAction(context.getPackageName() + ".MessagingService.ACTION_DO_LOGOUT");
    context.startService(intent);
  }

  /**
   * Binds this service to the given connection.
   * @param context
   * @param connection
   */
  public static void bind(final Context context, final ServiceConnection connection)
  {
    // The flag value 1 is Context.BIND_AUTO_CREATE, so binding creates the service when it is not
    // running.
    context.bindService(createIntent(context), connection, 1);
  }

  /**
   * Unbinds service.
   * @param context
   * @param connection to unbind.
   */
  public static void unbind(final Context context, final ServiceConnection connection)
  {
    context.unbindService(connection);
  }

  public void setCurrentThreadId(final String instance)
  {
    // Clears the previous thread's presence list before switching to a new one.
    if (!TextUtils.isEmpty(currentThreadId))
    {
      clearCurrentThreadId(currentThreadId);
    }
    if (!TextUtils.isEmpty(instance))
    {
      currentThreadId = instance;
      synchronized (presenceByThread)
      {
        if (!presenceByThread.containsKey(instance))
        {
          // An empty list lets handlePresence record typing events for this thread; without an
          // entry they are dropped.
          presenceByThread.put(instance, new SparseMessageList<>());
        }
      }
    }
  }

  public void clearCurrentThreadId(final String s)
  {
    // When a different thread is current it is cleared first; the recursive call passes
    // currentThreadId itself, so it does not recurse again.
    if (currentThreadId != null && !currentThreadId.equals(s))
    {
      clearCurrentThreadId(currentThreadId);
    }
    if (!TextUtils.isEmpty(s))
    {
      synchronized (presenceByThread)
      {
        presenceByThread.remove(s);
      }
      currentThreadId = null;
    }
  }

  /**
   * Channel name of the current user.
   */
  final String getChannelName()
  {
    // PubNub control channel for the user, "cg-" followed by the user id; subscribe listens on it.
    return "cg-" + UserManager.getInstance(this).getUserId();
  }

  /**
   * Determines the kind of channel from the prefix of its name.
   * @param channelName
   */
  final RequestType getRequestType(final String channelName)
  {
    // Prefixes are checked in order, so a name such as "message|abc" gives MESSAGES and an empty
    // or unknown name gives INVALID.
    if (!TextUtils.isEmpty(channelName))
    {
      if (channelName.startsWith("nt|"))
      {
        return RequestType.THREADS;
      }
      if (channelName.startsWith("message|"))
      {
        return RequestType.MESSAGES;
      }
      if (channelName.startsWith("read-receipts|"))
      {
        return RequestType.READ_RECEIPTS;
      }
      if (channelName.startsWith("keyboard-presence|"))
      {
        return RequestType.KEYBOARD_PRESENCE;
      }
    }
    return RequestType.INVALID;
  }

  final String getThreadIdFromChannel(final String channelName)
  {
    if (!TextUtils.isEmpty(channelName))
    {
      // Takes the text after the last '|': "read-receipts|t1" gives "t1", while "message|" or a
      // name with no '|' gives null.
      final int lastIndexOf = channelName.lastIndexOf("|");
      if (lastIndexOf != -1 && lastIndexOf + 1 < channelName.length())
      {
        return channelName.substring(lastIndexOf + 1);
      }
    }
    return null;
  }

  final String getChannelKey(final String s)
  {
    // The first lookup for a key goes to the store; its result is cached, null included, because
    // containsKey checks only the key.
    DensityUtils.assertNotMainThread();
    synchronized (channelCache)
    {
      if (!channelCache.containsKey(s))
      {
        channelCache.put(s, store.getChannelKey(s));
      }
      return channelCache.get(s);
    }
  }


  public String resolveThreadName(final String threadId, final HashMap<String, MessageThread.Participant> connectedNumbers)
  {
    return store.getThreadName(threadId, connectedNumbers);
  }


  final long getThreadTimestamp(final String threadId)
  {
    DensityUtils.assertNotMainThread();
    // Seconds since the epoch; the newer of now and the thread's latest stored timestamp is used,
    // so a new message never sorts before stored ones (now 1000, stored 1005 gives 1005).
    final long timestamp = System.currentTimeMillis() / 1000L;
    long timestampStore = timestamp;
    if (!TextUtils.isEmpty(threadId))
    {
      timestampStore = Math.max(store.getLatestTimestamp(threadId), timestampStore);
    }
    return timestampStore;
  }

  @Override
  public void onCreate()
  {
    // Logged-out starts stop at once and leave every worker field null, which is why onDestroy and
    // onUnbind check for null.
    if (AccountManager2.getInstance(this).isLoggedIn())
    {
      messagesByThread = new HashMap<>();
      presenceByThread = new HashMap<>();
      timer = new Timer();
      handlerThread = new HandlerThread("messaging");
      handlerThread.start();
      handler = new MessageHandler(handlerThread.getLooper(), getWakeLock(this));
      store = MessageStore.getInstance(this);
      channelCache = new HashMap<>();
      pubnub = new com.pubnub.api.Pubnub("PUBNUB_PUBLISH_KEY", "PUBNUB_SUBSCRIBE_KEY");
      try
      {
        pubnub.setResumeOnReconnect(false);
        pubnub.setOrigin("example");
        // The PubNub auth key is a hash of the account access token; a missing hash algorithm is
        // reported and the service stops.
        pubnub.setAuthKey(DensityUtils.hash(AccountManager2.getInstance(this).getAccessToken()));
        pubnub.setCacheBusting(false);
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // Initial connectivity state, later updated by connectivityReceiver.
        online = KeyboardUtils.isConnected(this);
        subscribe();
      }
      catch (NoSuchAlgorithmException ex)
      {
        Life360SilentException.report(ex);
        stopSelf();
      }
      // Opens the five-minute activity window checked by isActive.
      markActivity(true);
    } else
    {
      stopSelf();
    }
  }



  void subscribe()
  {
    try
    {
      pubnub.subscribe(getChannelName(), pubnubCallback);
    } catch (com.pubnub.api.PubnubException ex)
    {
      Life360SilentException.report(ex);
    }
  }

  @Override
  public void onDestroy()
  {
    cancelAlarm();
    // unregisterReceiver throws IllegalArgumentException when a receiver was never registered, as
    // after a logged-out onCreate; that case is ignored.
    try
    {
      if (receiver != null)
      {
        unregisterReceiver(receiver);
      }
      unregisterReceiver(connectivityReceiver);
    }
    catch (IllegalArgumentException ex)
    {
    }
    if (timer != null)
    {
      timer.cancel();
    }
    if (pubnub != null)
    {
      pubnub.unsubscribeAll();
      pubnub.shutdown();
    }
    if (handlerThread != null)
    {
      handlerThread.quit();
    }
  }

  @Override
  public IBinder onBind(final Intent intent)
  {
    // The first bind takes the same path as a rebind.
    onRebind(intent);
    return binder;
  }

  @Override
  public void onRebind(final Intent intent)
  {
    // Sends ACTION_START, which also takes and then releases a wake lock through onStartCommand.
    start(this);
    bound = true;
  }

  @Override
  public boolean onUnbind(final Intent intent)
  {
    bound = false;
    if (handler != null)
    {
      processPending();
    }
    scheduleStopIfInactive();
    // Returning true makes later binds call onRebind instead of onBind.
    return true;
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId)
  {
    String s;
    if (intent != null)
    {
      s = intent.getAction();
    } else
    {
      s = null;
    }
    if (!TextUtils.isEmpty(s) && s.endsWith(".MessagingService.ACTION_START"))
    {
      // Releases the wake lock acquired by the static start helper for this command.
      releaseWakeLock(this);
    }
    if (!TextUtils.isEmpty(s))
    {
      if (AccountManager2.getInstance(this).isLoggedIn())
      {
        // Each command checks whether the device slept since the last one and resyncs if so.
        checkClockOffset();
        if (!TextUtils.isEmpty(s) && s.endsWith(".MessagingService.ACTION_UPDATE_THREADS"))
        {
          markActivity(true);
          fetchThreads();
        }
      }

      if (s.endsWith(".MessagingService.ACTION_DO_LOGOUT"))
      {
        logout();
      }
    }
    // Every command, including the stop alarm's ACTION_STOP_WHEN_INACTIVE, ends by re-checking
    // whether the service may stop.
    scheduleStopIfInactive();
    // 2 is Service.START_NOT_STICKY, so the system does not recreate the service after killing it.
    return 2;
  }

  /**
   * Used to determine if services should be shutdown.
   */
  private void scheduleStopIfInactive()
  {
    if (!isActive())
    {
      stopSelf();
    } else
    {
      // Unbound but still active, an ELAPSED_REALTIME alarm (type 2) fires 500 ms after the stop
      // time and delivers a start command that runs this check again.
      if (!bound)
      {
        ((AlarmManager)getSystemService("alarm")).set(2, 500L + getStopTime(), stopPendingIntent());
      }
    }
  }

  private void cancelAlarm()
  {
    ((AlarmManager)getSystemService("alarm")).cancel(stopPendingIntent());
  }

  /**
   * Determines if messaging services should be stopped.
   */
  private boolean isActive()
  {
    // Active when bound, inside the five-minute window, or while the handler holds pending
    // messages with what 0.
    return bound || getStopTime() > SystemClock.elapsedRealtime() || handler != null && handler.hasMessages(0);
  }

  private long getStopTime()
  {
    // 300000 ms is five minutes; after markActivity(false) the stop time is 300000, which is
    // already past unless the device booted under five minutes ago.
    return lastActivity + 300000L;
  }

  /**
   * Records the time of the last activity, used by isActive() along with the bound property.
   * @param active depending on if active or inactive.
   */
  private void markActivity(boolean active)
  {
    long lastActivity = 0L;
    if (active)
    {
      lastActivity = SystemClock.elapsedRealtime();
    }
    this.lastActivity = lastActivity;
  }

  /**
   * Creates and returns a pending intent with an action to stop service when inactive.
   */
  private PendingIntent stopPendingIntent()
  {
    final Intent intent = new Intent(this, MessagingService.class);
    intent.setAction(".MessagingService.ACTION_STOP_WHEN_INACTIVE");
    // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT; the same request code and intent let
    // cancelAlarm match the alarm this sets.
    return PendingIntent.getService(this, 0, intent, 134217728);
  }

  final boolean checkClockOffset()
  {
    final long elapsedRealtime = SystemClock.elapsedRealtime();
    final long uptimeMillis = SystemClock.uptimeMillis();
    boolean b;
    // elapsedRealtime counts deep sleep while uptimeMillis does not, so their gap grows only while
    // the device sleeps; the first call only records it.
    if (clockOffset == -1L)
    {
      clockOffset = elapsedRealtime - uptimeMillis;
      b = false;
    } else
    {
      final long offset = elapsedRealtime - uptimeMillis;
      // A growth of over one second means the device slept: offset 2000 then 61000 exceeds 2000 +
      // 1000, so the new gap is kept and resync runs.
      if (offset > 1000L + clockOffset)
      {
        clockOffset = offset;
        resync();
        b = true;
      } else
      {
        b = false;
      }
    }
    return b;
  }

  final void resync()
  {
    // Held until PubNub reports the resubscription in a callback, which the woken flag marks.
    acquireWakeLock(this);
    woken = true;
    pubnub.disconnectAndResubscribe();
  }

  final void fetchThreads()
  {
    // Thread list request sent through the shared Volley queue; threadsListener and errorListener
    // handle the reply.
    ImageLoaderProvider.getRequestQueue(this).add(new CustomRequest(this, 0, "https://api.example/v3/circles/threads", true, MessageThreads.class, HttpRequests.getInstance(this).getHeaders(), HttpRequests.getJsonParser(), threadsListener, errorListener));
  }

  private void fetchLatestMessages(final String circleId, final String threadId)
  {
    requestMessages(circleId, threadId, null, false);
  }

  public void fetchMessagesBefore(final String circleId, final String threadId, final String before)
  {
    requestMessages(circleId, threadId, before, false);
  }

  /**
   * Fetches a thread's messages only when both ids are given and the thread has no request yet or
   * the last argument forces one; the third argument, when present, becomes a "before" query for
   * paging.
   */
  void requestMessages(final String s, final String s2, final String s3, final boolean b)
  {
    TextUtils.isEmpty(s);
    TextUtils.isEmpty(s2);
    if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s2))
    {
      final boolean containsKey = messagesByThread.containsKey(s2);
      if (!containsKey || b)
      {
        if (!containsKey)
        {
          // The marker is placed before sending so repeat calls made while the request is pending
          // are skipped.
          messagesByThread.put(s2, new ArrayList<>());
        }
        final String string = String.format("https://api.example/v3/circles/%s/threads/%s", s, s2);
        final boolean b2 = !TextUtils.isEmpty(s3);
        String string2 = string;
        if (b2)
        {
          string2 = string + "?before=" + s3;
        }
        // Released by whichever listener gets the reply.
        acquireWakeLock(this);
        // Paging requests that are not forced go to OlderMessagesResponseListener; all others go
        // to MessagesResponseListener.
        final com.android.volley.Response.Listener messagesResponseListener = b2 && !b ? new OlderMessagesResponseListener(s2) : new MessagesResponseListener(s2);
        ImageLoaderProvider.getRequestQueue(this).add(new CustomRequest(this, 0, string2, true, Messages.class, HttpRequests.getInstance(this).getHeaders(), HttpRequests.getJsonParser(), messagesResponseListener, new MessagingErrorListener(s2)));
      }
    }
  }

  void fetchHistory(final String channel, final String s)
  {
    // Compared with lastSyncTime, which is in seconds; 2592000 s is 30 days.
    final long timeSec = System.currentTimeMillis() / 1000;
    // if last sync time is not empty/0, and is less than 30 days ago.
    if (lastSyncTime != 0L && lastSyncTime > timeSec - 2592000L)
    {
      // PubNub timetokens count 10,000,000 units per second, and history starts 300 s before the
      // last sync to overlap it: lastSyncTime 1000 gives 700 × 10^7.
      pubnub.history(channel, (lastSyncTime - 300L) * 10000000L, true, historyCallback);
    } else
    {
      fetchThreads();
    }
  }

  /**
   * Returns true only if the store saved the thread; its message is marked sent first so it is
   * stored in that state.
   */
  boolean sendThread(MessageThread thread)
  {
    boolean returnCode = false;
    // mark the thread's message as sent.
    if (thread.message != null)
    {
      thread.message.sent = true;
    }
    // store the thread and if successfully stored.
    if (store.saveThread(thread))
    {
      // load the messages preceding it.
      if (thread.message != null)
      {
        // Loads messages older than the thread's latest message to fill in its history.
        fetchMessagesBefore(thread.circleId, thread.id, thread.message.id);
      }
      returnCode = true;
    }
    return returnCode;
  }

  void updateThread(final String channel, final String timeToken, final Object message)
  {
    handler.enqueue(new UpdateThreadTask(this, message));
  }

  final void refreshThread(final String channel, final String s)
  {
    fetchHistory(channel, s);
  }

  void handleNewMessage(final String channel, final String threadId, final Object message)
  {
    handler.enqueue(new NewMessageTask(this, threadId, message));
  }

  final void onChannelUpdate(final String channel, final String threadId)
  {
    postChannelUpdate(channel, threadId);
  }

  void postChannelUpdate(final String s, final String s2)
  {
    handler.enqueue(new ChannelUpdateTask(this, s2, s));
  }

  /**
   * Parses the PubNub payload, binds it to the thread, marks it sent because it came from the
   * server, and returns whether the store saved it.
   */
  boolean saveReceivedMessage(final Gson json, final String threadId, final String messageJson)
  {
    final Message message = json.fromJson(messageJson, Message.class);
    message.threadId = threadId;
    message.sent = true;
    return store.saveMessage(message);
  }

  final void notifyThreadUpdate(final String circleId, final String threadId)
  {
    postThreadUpdate(circleId, threadId);
  }

  void postThreadUpdate(final String s, final String s2)
  {
    // Uses post rather than enqueue, as do onPresenceUpdate and processPending.
    handler.post(new PostThreadUpdateTask(this, s2, s));
  }

  final void onPresenceUpdate(final String channel, final String timeToken, final Object message)
  {
    handler.post(new PresenceUpdateTask(this, message, timeToken));
  }

  /**
   * The second argument is compared with currentThreadId and used as the presence map key; events
   * from other threads and from the user are ignored.
   */
  final void handlePresence(final String channel, final String timeToken, final Object message)
  {
    if (timeToken.equals(currentThreadId))
    {
      final KeyboardPresence keyboardPresence = HttpRequests.getJsonParser().fromJson(message.toString(), KeyboardPresence.class);
      if (!UserManager.getInstance(this).getUserId().equals(keyboardPresence.userId))
      {
        synchronized (presenceByThread)
        {
          final SparseMessageList<KeyboardPresence> list = presenceByThread.get(timeToken);
          if (list != null)
          {
            boolean typing = false;
            final Iterator iterator = list.iterator();
            // Finds this user's earlier presence entry, removes it, cancels its timeout and keeps
            // its typing flag; the loop stops at the first match.
            search:
            while (true)
            {
              if (iterator.hasNext())
              {
                final KeyboardPresence keyboardPresence2 = (KeyboardPresence) iterator.next();
                if (!keyboardPresence.userId.equals(keyboardPresence2.userId))
                {
                  continue;
                }
                list.remove(keyboardPresence2);
                if (keyboardPresence2.timeoutTask != null)
                {
                  keyboardPresence2.timeoutTask.cancel();
                }
                typing = keyboardPresence2.typing;
                break search;
              }
              break search;
            }

            list.add(keyboardPresence);
            // Broadcasts only when the typing state changes: a new typist (previous false)
            // broadcasts, a repeated "typing" does not.
            if (typing != keyboardPresence.typing)
            {
              broadcastKeyboardPresence(timeToken);
            }
            if (keyboardPresence.typing)
            {
              keyboardPresence.timeoutTask = new PresenceTimeoutTask(this, keyboardPresence, timeToken);
              // timeout is in seconds; sendKeyboardPresence sends 7, giving a 7000 ms timer.
              timer.schedule(keyboardPresence.timeoutTask, 1000 * keyboardPresence.timeout);
            }
          }
        }
      }
    }
  }



  public ArrayList<KeyboardPresence> getTypingUsers(final String s)
  {
    synchronized (presenceByThread)
    {
      final SparseMessageList<KeyboardPresence> list = presenceByThread.get(s);
      ArrayList<KeyboardPresence> typingUsers = null;
      if (list != null)
      {
        final int size = list.size();
        if (size > 0)
        {
          // Returns a copy so callers can read it outside the lock; null means nobody in the
          // thread has a presence entry.
          typingUsers = list.copy();
        }
      }
      return typingUsers;
    }
  }

  void scheduleTypingTimeout(final String s)
  {
    refreshTypingState(s, true);
  }

  void refreshTypingState(final String s, final boolean b)
  {
    // The open thread is skipped; for others the change is sent on under the thread's channel key,
    // which is read from the store.
    if (!TextUtils.isEmpty(s) && !s.equals(currentThreadId))
    {
      refreshTypingNotice(getChannelKey(s));
    }
  }

  void refreshTypingNotice(final String s)
  {
    notifyThreadChanged(s, true);
  }

  void notifyThreadChanged(final String channel, final boolean b)
  {
    if (!TextUtils.isEmpty(channel))
    {
      final long timeSinceBootMs = SystemClock.elapsedRealtime();
      synchronized (lastFetchTimes)
      {
        final Long n = lastFetchTimes.get(channel);
        // Throttles to one ActionRequestSender call per channel per 5000 ms; a call inside the
        // window is retried only when the flag is set.
        if (n != null && n + 5000L > timeSinceBootMs)
        {
          if (b)
          {
            // Delay ends 300 ms after the window: last fetch 10000, now 12000 gives 10000 + 5000 −
            // 12000 + 300 = 3300 ms.
            handler.postDelayed(new RefreshTypingTask(this, channel), n + 5000L - timeSinceBootMs + 300L);
          }
        } else
        {
          lastFetchTimes.put(channel, timeSinceBootMs);
          ActionRequestSender.send(this, channel);
        }
      }
    }
  }

  void broadcastCircleUpdate(final String s)
  {
    if (!TextUtils.isEmpty(s))
    {
      final Intent intent = new Intent(getPackageName() + ".MessagingService.MESSAGING_UPDATE");
      intent.putExtra("EXTRA_MESSAGE_CIRCLE_ID", s);
      sendBroadcast(intent);
    }
  }

  void broadcastThreadUpdate(final String s)
  {
    if (!TextUtils.isEmpty(s))
    {
      final Intent intent = new Intent(getPackageName() + ".MessagingService.MESSAGING_UPDATE");
      intent.putExtra("EXTRA_THREAD_ID", s);
      sendBroadcast(intent);
      // Further work for the thread runs on the background executor after the broadcast.
      AppExecutors.getBackgroundExecutor().execute(new ThreadUpdateTask(this, s));
    }
  }

  final void broadcastKeyboardPresence(final String s)
  {
    if (!TextUtils.isEmpty(s))
    {
      final Intent intent = new Intent(getPackageName() + ".MessagingService.MESSAGING_KEYBOARD_PRESENCE_UPDATE");
      // Unlike the other updates, this broadcast goes only to this app's package.
      intent.setPackage(getPackageName());
      intent.putExtra("EXTRA_THREAD_ID", s);
      sendBroadcast(intent);
    }
  }

  public void sendMessage(final String s, final String s2, final ParticipantMap<String, MessageThread.Participant> participantMap, final String s3)
  {
    // Wake lock covers the background send; SendMessageTask releases nothing shown here.
    acquireWakeLock(this);
    AppExecutors.getBackgroundExecutor().execute(new SendMessageTask(this, s, s2, participantMap, s3));
  }

  public Message createMessage(final String circleId, final String threadId, final ParticipantMap<String, MessageThread.Participant> participants, final String messageString)
  {
    Message message = new Message();
    message.id = UUID.randomUUID().toString();
    message.clientId = message.id;
    message.type = Message.Type.TEXT;
    message.senderId = UserManager.getInstance(this).getUserId();
    message.threadId = threadId;
    message.text = messageString;
    // getThreadTimestamp asserts it is off the main thread, so createMessage must run on a
    // background thread.
    message.timestamp = getThreadTimestamp(threadId);
    message.read = true;
    boolean empty = TextUtils.isEmpty(threadId);
    // A message for an existing thread is saved and shown before sending; a new conversation has
    // no thread id until the server returns one.
    if (!empty)
    {
      store.saveMessage(message);
      broadcastThreadUpdate(threadId);
    }
    final String format = String.format("https://api.example/v3/circles/%s/threads/message", circleId);
    final JSONArray jsonArray = new JSONArray();
    for (final String s5 : participants.keySet())
    {
      jsonArray.put(s5);
    }
    final HashMap<String, String> body = new HashMap<String, String>();
    // receiverIds is the participant map's keys written as a JSON array string.
    body.put("receiverIds", jsonArray.toString());
    body.put("message", messageString);
    body.put("clientMessageId", message.id);
    try
    {
      final HttpClient.HttpResponse sendMessageRequestBody = HttpRequests.post(this, format, body);
      if (HttpStatus.isSuccess(sendMessageRequestBody.statusCode))
      {
        if (empty)
        {
          // On success for a new conversation the server's threadId creates the local thread, and
          // the message is re-stored under it as sent.
          final String string = sendMessageRequestBody.body.getString("threadId");
          final MessageThread thread = new MessageThread();
          thread.id = string;
          thread.circleId = circleId;
          thread.names = participants;
          store.saveThread(thread);
          message.threadId = string;
          message.sent = true;
          store.replaceMessage(message);
        }
        return message;
      }
    } catch (IOException | JSONException ex)
    {
    }
    // Non-success status, IO errors and JSON errors all end here, marking the message as failed
    // and returning it.
    markFailed(message);
    return message;
  }

  public void sendMessageToServer(final String circleId, final HashMap<String, MessageThread.Participant> participants, final Message message)
  {
    acquireWakeLock(this);
    AppExecutors.getBackgroundExecutor().execute(new SendMessageToServerTask(this, message, circleId, participants));
  }

  void markFailed(final Message message)
  {
    // Must run off the main thread because it writes to the store.
    DensityUtils.assertNotMainThread();
    message.failedToSend = true;
    store.updateMessage(message);
    broadcastThreadUpdate(message.threadId);
  }

  public void sendReadReceipt(final String threadId, final String s2)
  {
    final MessageReadReceipt messageReadReceipt = new MessageReadReceipt();
    // Receipt timestamp is in seconds.
    messageReadReceipt.timestamp = System.currentTimeMillis() / 1000L;
    messageReadReceipt.userId = UserManager.getInstance(this).getUserId();
    messageReadReceipt.messageId = s2;
    try
    {
      // Published on the thread's "read-receipts|" channel; a JSON conversion error drops the
      // receipt.
      pubnub.publish("read-receipts|" + threadId, new JSONObject(new Gson().toJson(messageReadReceipt)), publishCallback);
    } catch (JSONException ex)
    {
    }
  }

  public void sendKeyboardPresence(final String threadId, final boolean typing)
  {
    final KeyboardPresence keyboardPresence = new KeyboardPresence();
    keyboardPresence.userId = UserManager.getInstance(this).getUserId();
    keyboardPresence.typing = typing;
    // Tells receivers to clear this typing state after 7 seconds without a new event.
    keyboardPresence.timeout = 7;
    try
    {
      pubnub.publish("keyboard-presence|" + threadId, new JSONObject(new Gson().toJson(keyboardPresence)), publishCallback);
    } catch (JSONException ex)
    {
    }
  }

  public void onMessageEvent(final String s, final String s2)
  {
    handler.enqueue(new MessageEventTask(this, s2, s));
  }

  public void onTypingEvent(final String s)
  {
    handler.enqueue(new TypingEventTask(this, s));
  }

  public void onPresenceEvent(final String s, final String s2, final String s3)
  {
    // Events without a first argument are dropped.
    if (!TextUtils.isEmpty(s))
    {
      handler.enqueue(new PresenceEventTask(this, s, s2, s3));
    }
  }


  public void processPending()
  {
    handler.post(new ProcessPendingTask(this));
  }

  public void logout()
  {
    // Only shutdown is called here, not unsubscribeAll; stopSelf then triggers onDestroy for the
    // rest.
    if (pubnub != null)
    {
      pubnub.shutdown();
    }
    if (store != null)
    {
      store.clear();
    }
    stopSelf();
  }
}
