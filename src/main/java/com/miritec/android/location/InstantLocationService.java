/*
 * Runs on-demand location requests for circle members and turns their outcome into notifications
 * and an in-app broadcast. A request goes through enqueueGetLocation to onStartCommand, which
 * marks the member as locating and shows the locating notification, then to onHandleWork on a
 * worker thread. That thread runs one of two polling loops, picked by a feature flag, and posts a
 * LocationResultRunnable back to the main thread. Location pushes arrive through
 * enqueueLocationUpdate and only record a failure and wake the loop through pollLock. Main-thread
 * state (locatingMemberIds, notificationMembers) and worker state (pollFailed) are kept apart;
 * failedMemberIds and pollLock are how the two sides communicate.
 */
package com.miritec.android.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.circle.FamilyMemberCache;
import com.miritec.android.map.MainMapFragment;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.shared.NotificationHelper;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.FamilyAvatarNotification;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MemberHistoryParser;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Work handed to enqueueWork is run by JobIntentService one intent at a time on its own background
 * thread, so only one polling loop runs at once and the instance fields it uses are not shared
 * between loops.
 */
public class InstantLocationService extends JobIntentService {
  private static final String LOG_TAG = "InstantLocationService";
  /**
   * Marks an intent as a get-location request; onHandleWork does work only for intents that carry
   * this extra.
   */
  private static final String ACTION_GET_LOCATION = "com.miritec.android.core.services.EXTRA_GET_LOCATION";
  private static final String MEMBER_ID = "com.miritec.android.core.services.EXTRA_MEMBER_ID";
  private static final String CIRCLE_ID = "com.miritec.android.core.services.EXTRA_CIRCLE_ID";
  /**
   * Its presence, whatever its value, marks the intent as a locating push rather than a request.
   */
  private static final String LOCATING_FAILED = "com.miritec.android.core.services.EXTRA_LOCATING_FAILED";
  /**
   * Prefixed with the package name to form the broadcast action, and used again as the prefix of
   * the two extra keys.
   */
  private static final String LOCATION_UPDATE_BASE = ".instantlocationservice.updated";
  private static final String LOCATION_UPDATE_USER_ID = LOCATION_UPDATE_BASE + ".userId";
  private static final String LOCATION_UPDATE_DID_SUCCEED = LOCATION_UPDATE_BASE + ".didsucceed";
  private static final String POSTFIX_LOCATED_MEMBER = "com.miritec.ui.locatedmemberprefix_";
  /**
   * Ten seconds, used as the refresh deadline, the threshold for waiting while pending, and the
   * ceiling of the growing wait.
   */
  private static final int POLL_PERIOD_MS = 10 * 1000;
  /**
   * Pending time after which handleGetLocation gives up; it starts equal to POLL_PERIOD_MS.
   */
  private long pendingTimeoutMillis = POLL_PERIOD_MS;
  // posts location results back to the thread that created the service
  final Handler mainHandler = new Handler();
  /**
   * Monitor on which the polling loops wait, so a push handled in onStartCommand can wake them
   * early with notifyAll.
   */
  private final Object pollLock = new Object();
  /**
   * Written only by the worker thread, reset at the start of each loop, and read after it to
   * decide success.
   */
  private boolean pollFailed;
  /**
   * Main-thread-only set of members with a request in progress; volatile covers only the
   * reference, so the main-thread assertions are what keep the contents consistent.
   */
  static volatile List<String> locatingMemberIds = new ArrayList<>(3);
  /**
   * Pairs of first name and member id shown in the locating notification, in the order they were
   * added.
   */
  private final List<Pair<String, String>> notificationMembers = new ArrayList<>(2);
  /**
   * Filled by failure pushes on the main thread and drained by handleGetLocation on the worker,
   * which is why it is a synchronized list.
   */
  private final List<String> failedMemberIds = Collections.synchronizedList(new ArrayList<String>(1));

  /**
   * Matches ids ignoring case, so "ABC" and "abc" count as the same member; empty ids give false.
   */
  public static boolean isLocating(String memberId) {
    Preconditions.assertTrue(AppUtils.isMainThread());
    Preconditions.assertFalse(TextUtils.isEmpty(memberId));

    if (TextUtils.isEmpty(memberId)) return false;
    for (String existingId : locatingMemberIds) {
      if (existingId.equalsIgnoreCase(memberId)) return true;
    }
    return false;
  }

  private static void removeLocating(String memberId) {
    Preconditions.assertTrue(AppUtils.isMainThread());
    Preconditions.assertFalse(TextUtils.isEmpty(memberId));

    if (TextUtils.isEmpty(memberId)) return;
    // Unlike removeNotification, this does not stop at the first match and removes every
    // case-insensitive copy.
    Iterator<String> iterator = locatingMemberIds.iterator();
    while (iterator.hasNext()) {
      String existingLocatingMemberId = iterator.next();
      if (existingLocatingMemberId.equalsIgnoreCase(memberId)) {
        iterator.remove();
      }
    }
  }

  /**
   * Queues a push result; the failed flag travels in LOCATING_FAILED, and onStartCommand handles
   * it without reaching onHandleWork.
   */
  public static void enqueueLocationUpdate(Context context, String memberId, boolean failed) {
    if (context == null || TextUtils.isEmpty(memberId)) return;
    String message = "location push update - locating:" + memberId + " locatingFailed:" + failed;
    FileLoggerApi.log(context, LOG_TAG,
        "enqueue location update job:" + memberId + "," + failed);
    Intent intent = new Intent(context, InstantLocationService.class);
    intent.putExtra(MEMBER_ID, memberId);
    intent.putExtra(LOCATING_FAILED, failed);
    // Both enqueue methods use job id 11, as JobIntentService expects one id for each service
    // class.
    enqueueWork(context, InstantLocationService.class, 11, intent);
  }


  /**
   * Queues a locate request; circleId may be empty, in which case onHandleWork picks the member's
   * circle.
   */
  public static void enqueueGetLocation(Context context, String memberId, String circleId) {
    if (context == null || TextUtils.isEmpty(memberId)) return;
    String message = "getLocation - get location request:" + memberId;
    FileLoggerApi.log(context, LOG_TAG,
        "enqueue get location job:" + memberId + "," + circleId);
    Intent intent = new Intent(context, InstantLocationService.class);
    intent.putExtra(ACTION_GET_LOCATION, true);
    intent.putExtra(MEMBER_ID, memberId);
    intent.putExtra(CIRCLE_ID, circleId);
    enqueueWork(context, InstantLocationService.class, 11, intent);
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    String memberId = intent.getStringExtra(MEMBER_ID);
    // A request for a member who is already being located is skipped, but pushes (LOCATING_FAILED
    // present) always pass this check, even while the member is locating.
    if (TextUtils.isEmpty(memberId) || (!intent.hasExtra(LOCATING_FAILED) && isLocating(memberId))) {
      String message = "onStartCommand - duplicate userId:" + memberId;
      // Passing null to super keeps this intent from being handed on to onHandleWork.
      return super.onStartCommand(null, flags, startId);
    } else if (intent.hasExtra(LOCATING_FAILED)) {
      boolean locatingFailed = intent.getBooleanExtra(LOCATING_FAILED, false);
      // if the push indicates failure, we let this known then interrupt the polling loop
      if (locatingFailed) {
        // Recorded before the notify below, so a loop woken by it finds the failure when it checks
        // failedMemberIds.
        failedMemberIds.add(memberId);
        String message = "onStartCommand - Locating push - failed to locate - userid:" + memberId;
      } else {
        String message = "onStartCommand - Locating push - succeeded in locating - userid:" + memberId;
      }

      // notify polling loop if sleeping
      synchronized (pollLock) {
        pollLock.notifyAll();
      }

      return super.onStartCommand(null, flags, startId);
    } else {
      // Added here on the main thread, before the work runs, so a second request for the same
      // member made meanwhile is caught by isLocating.
      locatingMemberIds.add(memberId);
    }

    // notifications are managed on the main thread
    addNotification(memberId);

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Runs on the worker thread, and every path that handles a get-location intent ends by posting a
   * LocationResultRunnable, which clears the member's locating state.
   */
  @Override
  protected void onHandleWork(Intent intent) {
    FileLoggerApi.log(this, LOG_TAG, "onHandleWork");
    String memberId = intent.getStringExtra(MEMBER_ID);

    if (!TextUtils.isEmpty(memberId)) {
      String circleId = intent.getStringExtra(CIRCLE_ID);
      // With no circleId given, the first circle containing the member is used. If none does, no
      // location is fetched and a failed result is posted.
      if (TextUtils.isEmpty(circleId)) {
        // if no circleId is present, find the circle that this memberId is part of
        Circles circles = CirclesManager.getInstance(this).getCircles();
        // With no circles loaded, circleId stays empty and the request fails in the branch below.
        if (circles != null) {
          for (Circle circle : circles) {
            if (circle.hasFamilyMember(memberId)) {
              circleId = circle.getId();
              break;
            }
          }
        }
      }
      if (intent.hasExtra(ACTION_GET_LOCATION) && !TextUtils.isEmpty(circleId)) {
        pollFailed = false;
        // Redraws the locating notification on the main thread, because updateNotification asserts
        // it is on the main thread.
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            updateNotification();
          }
        });
        // The flag is checked across all circles, not only the circle of this request.
        if (Features.isEnabledForAnyCircle(this, "refreshLocationFromSRT")) {
          refreshMemberLocation(memberId, circleId);
        } else {
          handleGetLocation(memberId, circleId);
        }
      } else if (intent.hasExtra(ACTION_GET_LOCATION)) {
        // circleId is empty here, so showLocatedNotification builds its intent and avatar without
        // a circle.
        mainHandler.post(new LocationResultRunnable(memberId, circleId, null, false));
      }
    }
  }

  // start smart real time for the circle, then poll the member history until a newer location shows up
  private void refreshMemberLocation(String memberId, String circleId) {
    // Gets its result by starting real-time sharing for the circle, then asking for history since
    // the request time until an entry for the member ends after that time, or ten seconds pass. It
    // writes the new location into the circle, the cache and the map marker itself; the posted
    // runnable carries only the outcome and a null groupId.
    Preconditions.assertFalse(TextUtils.isEmpty(memberId));
    Preconditions.assertFalse(TextUtils.isEmpty(circleId));

    final String FAILED_TO_RETRIEVE_LOCATION = "Refreshing member location failed to retrieve member from circle";
    final String FAILED_TO_RETRIEVE_CIRCLE = "Refreshing member location failed to retrieve circle from CirclesManager";
    final String FAILED_TO_GET_MEMBER_HISTORY = "Error response: failed to get member history.";
    final String FAILED_TO_GET_MEMBER_IN_HISTORY_RESPONSE = "Could not find member in the history records";
    final String REDUNDANT_TIME_DELTA = "Current time delta between pressing the Refresh button and the SRT location timestamp is =";
    final String JSON_EXCEPTION = "PollingLoop - JSONException";
    final String IO_EXCEPTION = "PollingLoop - IOException";
    final String FOUND_NEW_LOCATION = "Successfully retrieved location with latency of = ";
    final String POLLING_TIME = "Polling at t=";
    final String UPDATE_LOCATION_METRIC = "update-location-result-client";
    final String UPDATE_LOCATION_EVENT = "latency";

    String refreshMessage = "Refreshing member location. memberId=" + memberId;

    // Both lookups below must succeed before any network call; the member also needs an existing
    // location object to be updated.
    Circle circle = CirclesManager.getInstance(this).getCircle(circleId);
    if (circle == null) {
      L360Log.e(LOG_TAG, FAILED_TO_RETRIEVE_CIRCLE);
      mainHandler.post(new LocationResultRunnable(memberId, circleId, null, false));
      return;
    }

    FamilyMember member = circle.getFamilyMember(memberId);
    if (member == null || member.location == null) {
      L360Log.e(LOG_TAG, FAILED_TO_RETRIEVE_LOCATION);
      mainHandler.post(new LocationResultRunnable(memberId, circleId, null, false));
      return;
    }

    // Wall-clock time of the request, used as the history query start (in seconds), as the
    // freshness threshold, and for the latency metric.
    long requestTime = System.currentTimeMillis();

    // pollFailed is reset before every loop.
    pollFailed = false;
    Response<Void> response = null;
    try {
      // An IOException is reported but does not stop the method; polling goes on either way.
      response = Life360Platform.getInterface(this).postStartSmartRealTime(circleId).execute();
    } catch (IOException e) {
      Life360SilentException.report(e);
    }
    if (response != null) {
      response.isSuccessful();
    }
    do {
      try {
        long duration = System.currentTimeMillis() - requestTime;
        String pollingMessage = POLLING_TIME + duration + "ms";
        // Checked before each request, so the last history request may start just under ten
        // seconds and end after it.
        if (duration > POLL_PERIOD_MS) { // don't wait forever for a reply
          pollFailed = true;
          break;
        }

        // get member history from endpoint to try to see if new location is available
        Call<ResponseBody> historyCall = Life360Platform.getInterface(this).getMembersHistory(circleId, requestTime / 1000);
        // A failed response, or a member missing from it, sets pollFailed and ends the loop at
        // once, with no retry.
        Response<ResponseBody> historyResponse = historyCall.execute();
        if (!historyResponse.isSuccessful()) {
          L360Log.e(LOG_TAG, FAILED_TO_GET_MEMBER_HISTORY);
          pollFailed = true;
        } else {
          ResponseBody responseBody = historyResponse.body();

          String responseBodyStr = responseBody.string();
          JSONObject historyJson = new JSONObject(responseBodyStr);

          JSONArray members = historyJson.getJSONArray("locations");
          HashMap<String, JSONArray> idToLocations =
              MemberHistoryParser.groupLocationsByUserId(members);
          // Reads only the member's first grouped entry, so the outcome depends on the order
          // groupLocationsByUserId gives.
          if (idToLocations.containsKey(memberId)) {
            JSONArray locations = idToLocations.get(memberId);
            JSONObject location = locations.getJSONObject(0);
            String timestamp = location.getString("endTimestamp");
            long receivedTime = MemberHistoryParser.parseTimestamp(timestamp);
            //this timestamp is in seconds, need millis
            receivedTime *= 1000;
            // Example: requestTime 5,000,000 ms and endTimestamp 5003 s give 5,003,000 - 5,000,000
            // = 3000 ms, which is accepted; 4999 s gives -1000 ms, so the loop waits and asks
            // again.
            long timeDelta = receivedTime - requestTime;
            String deltaMessage = REDUNDANT_TIME_DELTA + timeDelta + "ms";
            // only a location newer than the request counts
            if (timeDelta > 0) {
              // get location from member history JSON data
              MapLocation mapLocation = Life360Platform.getGson().fromJson(String.valueOf(location), MapLocation.class);
              // The time is overwritten with endTimestamp in milliseconds rather than kept from
              // the parsed JSON.
              mapLocation.setTime(receivedTime);
              member.location = mapLocation;
              member.circleId = circleId;
              circle.updateFamilyMember(member);
              // The member is updated in the circle object, saved to the member cache, broadcast
              // as a marker update, and then the circle is stored back through CirclesManager.
              FamilyMemberCache.getInstance(this).save(member);

              int colorId;
              // The pulse color depends on a flag for the active circle, which may differ from
              // circleId.
              if (Features.isEnabledForActiveCircle(this, "realTimeLocationAdmin")) {
                colorId = R.color.main_blueberry_500;
              } else {
                colorId = R.color.location_update_pulse;
              }

              AppUtils.broadcastMemberMarkerUpdate(this, member, ContextCompat.getColor(this, colorId));
              CirclesManager.getInstance(this).updateCircle(circle);

              // break leaves pollFailed false, and the code after the loop reads that as success.
              break;
            } else {
              synchronized (pollLock) {
                try {
                  // Waits at most 1.5 s, or less if a push calls notifyAll; the deadline check at
                  // the top of the loop ends waiting after ten seconds.
                  pollLock.wait(1500);
                } catch (InterruptedException e) {
                  Life360SilentException.report(e);
                }
              }
            }
          } else { // member is missing from the history records
            L360Log.e(LOG_TAG, FAILED_TO_GET_MEMBER_IN_HISTORY_RESPONSE);
            pollFailed = true;
          }
        }
      } catch (IOException e) {
        L360Log.e(LOG_TAG, IO_EXCEPTION);
        pollFailed = true;
        NotificationHelper.cancelNotification(this, 90901);
      } catch (JSONException e) {
        L360Log.e(LOG_TAG, JSON_EXCEPTION);
        pollFailed = true;
        NotificationHelper.cancelNotification(this, 90901);
      }
    } while (!pollFailed);

    // to calculate latency
    if (!pollFailed) {
      // Measured from requestTime to after the accepted response; for example 2500 ms is sent as
      // 2.5 seconds.
      long duration = System.currentTimeMillis() - requestTime;
      String latencyMessage = FOUND_NEW_LOCATION + (((double) duration) / 1000) + "s";
      // send metrics
      Metrics.event(UPDATE_LOCATION_METRIC, UPDATE_LOCATION_EVENT, ((double) duration) / 1000.0);
    }

    // Runs on the main thread, where locating state and notifications are changed.
    mainHandler.post(new LocationResultRunnable(memberId, circleId, null, !pollFailed)); // resolve location request
  }

  /**
   * Gets its result by submitting a location request to get a requestId, then asking for that
   * request's status until it is accepted, errored, unexpected, timed out, failed by a push, or a
   * network or parse error occurs. It passes the last groupId seen to the result.
   */
  private void handleGetLocation(String memberId, String circleId) {
    Preconditions.assertFalse(AppUtils.isMainThread());
    Preconditions.assertFalse(TextUtils.isEmpty(memberId));
    Preconditions.assertFalse(TextUtils.isEmpty(circleId));

    if (TextUtils.isEmpty(memberId) || TextUtils.isEmpty(circleId)) {
      mainHandler.post(new LocationResultRunnable(memberId, circleId, null, false));
      return;
    }

    // Only this flag controls the loop; pollFailed records the outcome alone, so a branch can end
    // the loop as a success by clearing shouldRetry without setting pollFailed.
    boolean shouldRetry = true;
    final long startMillis = System.currentTimeMillis();
    String locatingMessage = "handleGetLocationIntent - locating:" + memberId;
    // Makes a network call on this worker thread; null or an empty id means the request was never
    // accepted.
    String requestId = requestLocation(memberId, circleId);

    // request failed to submit
    if (TextUtils.isEmpty(requestId)) {
      mainHandler.post(new LocationResultRunnable(memberId, circleId, null, false));
      return;
    }

    // Wait length used once pending passes POLL_PERIOD_MS, growing by 500 ms each time: 500, 1000,
    // 1500 and so on up to 10,000, then staying there.
    int pollPeriod = 500;
    int incrementMaxMs = POLL_PERIOD_MS;
    pollFailed = false;
    // Kept across iterations, so a groupId from an earlier response survives responses that do not
    // have one.
    String groupId = null;
    do {
      // poll life360 server to get status of request
      try {
        Call<ResponseBody> call = Life360Platform
            .getInterface(this).getMemberRequestStatus(requestId);
        Response<ResponseBody> response = call.execute();

        if (!response.isSuccessful()) {
          pollFailed = true;
          shouldRetry = false;
        } else {
          ResponseBody data = response.body();
          String body = data.string();
          JSONObject object = new JSONObject(body);
          // optString gives an empty string when status is missing, which falls to the final else
          // branch.
          String status = object.optString("status");
          if (object.has("groupId")) {
            groupId = object.getString("groupId");
          }

          // Any status other than A, E or P, or a missing status, ends polling as a failure.
          if ("A".equalsIgnoreCase(status)) { // indicates success
            shouldRetry = false;
          } else if ("E".equalsIgnoreCase(status)) { // indicates failure
            shouldRetry = false;
            pollFailed = true;
          } else if ("P".equalsIgnoreCase(status)) { // indicates still waiting
            String pendingMessage = "PollingLoop - LOCATION_STATUS_PENDING" +
                " - time = " + (System.currentTimeMillis() - startMillis) / 1000 + " seconds";

            // if the request timed out
            if (System.currentTimeMillis() - startMillis > pendingTimeoutMillis) {
              shouldRetry = false;
              pollFailed = true;
            }

            // if we've merely been pending for too long
            if (System.currentTimeMillis() - startMillis > POLL_PERIOD_MS) {
              // a locating push wakes this wait early
              synchronized (pollLock) {
                try {
                  // wait for poll period or until a push arrives
                  pollLock.wait(pollPeriod);
                } catch (InterruptedException e) {
                  // ignored
                }
              }

              // increase poll period up to max poll time
              pollPeriod = (pollPeriod < incrementMaxMs) ? pollPeriod + 500 : pollPeriod;
            }

            // a push may have reported that locating this member failed
            synchronized (failedMemberIds) {
              // remove uses equals, so the id must match the pushed id exactly, case included;
              // removing it also keeps a failure from affecting a later request for the same
              // member.
              if (failedMemberIds.remove(memberId)) {
                pollFailed = true;
                shouldRetry = false;
              }
            }
          } else { // unexpected or missing status
            shouldRetry = false;
            pollFailed = true;
          }
        }
      } catch (IOException e) {
        L360Log.e(LOG_TAG, "PollingLoop - IOException");
        pollFailed = true;
        shouldRetry = false;
        NotificationHelper.cancelNotification(this, 90901);
      } catch (JSONException e) {
        L360Log.e(LOG_TAG, "PollingLoop - JSONException");
        pollFailed = true;
        shouldRetry = false;
        NotificationHelper.cancelNotification(this, 90901);
      }
    } while (shouldRetry);

    // Called before the result is posted, so the result runnable runs only after this call
    // returns.
    UpdateService.waitForAllCircles(this);

    // groupId may still be null if no status response carried one.
    mainHandler.post(new LocationResultRunnable(memberId, circleId, groupId, !pollFailed)); // resolve location request

    String finishedMessage = "handleGetLocationIntent - finished - locating:" + memberId;
  }

  /**
   * Returns the server's requestId, or null if the response is not successful, has no requestId,
   * or throws an IO or JSON error.
   */
  private String requestLocation(String memberId, String circleId) {
    try {
      Call<ResponseBody> call = Life360Platform
          .getInterface(this).postMemberRequest(circleId, memberId, "location");
      Response<ResponseBody> response = call.execute();

      if (response.isSuccessful()) {
        ResponseBody data = response.body();
        String body = data.string();

        JSONObject object = new JSONObject(body);
        // optString turns a missing key into an empty string, which the check below treats as
        // failure.
        String id = object.optString("requestId");

        if (!TextUtils.isEmpty(id)) {
          return id;
        }
      } else {
        String errorMessage = "handleGetLocationIntent - response not ok:" + response.errorBody().string();
      }
    } catch (IOException e) {
      L360Log.e(LOG_TAG, "handleGetLocationIntent - IOException" + memberId);
    } catch (JSONException e) {
      L360Log.e(LOG_TAG, "handleGetLocationIntent - JSONException" + memberId);
    }

    return null;
  }

  /**
   * Carries one request's outcome to the main thread, where it undoes what onStartCommand set up
   * and reports the result.
   */
  private class LocationResultRunnable implements Runnable {
    private final boolean succeeded;
    private final String memberId;
    private final String circleId;
    private final String groupId;

    public LocationResultRunnable(String memberId, String circleId, String groupId, boolean succeeded) {
      this.succeeded = succeeded;
      this.memberId = memberId;
      this.circleId = circleId;
      this.groupId = groupId;
    }

    @Override
    public void run() {
      // Order matters. The member leaves locatingMemberIds first, so a new request for the member
      // can start and broadcast receivers see isLocating as false. removeNotification then redraws
      // for the members still locating.
      removeLocating(memberId);
      removeNotification(memberId);
      showLocatedNotification(circleId, memberId, succeeded, groupId);
      broadcastUpdate(memberId, succeeded);
    }
  }

  /**
   * Builds the name shown in the locating notification; a member who is not found in any circle
   * still counts as locating but is not listed.
   */
  private void addNotification(String memberId) {
    String message = "Adding this member to notifications, memberId = " + memberId;
    Preconditions.assertTrue(AppUtils.isMainThread());
    Preconditions.assertFalse(TextUtils.isEmpty(memberId));

    if (TextUtils.isEmpty(memberId)) return;

    // look up the member in the circles
    FamilyMember member = CirclesManager.getInstance(this).findFamilyMember(memberId);
    if (member == null) return;

    //bundle these two together for storing in notificationMembers
    String memberName = member.getFirstName();
    // A missing first name is stored as an empty string so the singular message still formats.
    if (TextUtils.isEmpty(memberName)) memberName = "";
    Pair<String, String> memberNameAndId = new Pair<>(memberName, memberId);
    // Entries are not checked for duplicates; isLocating in onStartCommand is what keeps a member
    // from being added twice.
    notificationMembers.add(memberNameAndId);

    updateNotification();
  }

  private void removeNotification(String memberId) {
    String message = "Removing member from notifications, memberId = " + memberId;
    Preconditions.assertTrue(AppUtils.isMainThread());
    Preconditions.assertFalse(TextUtils.isEmpty(memberId));

    if (TextUtils.isEmpty(memberId)) return;

    Iterator<Pair<String, String>> iterator = notificationMembers.iterator();
    while (iterator.hasNext()) {
      Pair<String, String> pair = iterator.next();
      // Case-sensitive and stops at the first match, so each result removes at most one entry.
      if (pair.second.equals(memberId)) { // second element is the memberId
        iterator.remove();
        break;
      }
    }

    updateNotification();
  }

  /**
   * Rebuilds notification 90901 from notificationMembers each time, so its text always matches the
   * current list.
   */
  private void updateNotification() {
    Preconditions.assertTrue(AppUtils.isMainThread());

    int size = notificationMembers.size();
    // Cancelled when no member is left.
    if (size == 0) { // clear the notification
      NotificationHelper.cancelNotification(this, 90901);
    } else {
      // define string
      String message = null;
      if (size == 1) { // use a singular string
        Pair<String, String> pair = notificationMembers.get(0);
        // Example: only one member, whose first name is stored as "Sam", gives the singular string
        // with "Sam".
        message = getString(R.string.notification_locating, pair.first);
      } else { // use a plural string
        // Example: three members give the plural string with the count 3 instead of names.
        message = getString(R.string.notification_locating_plural, size);
      }

      // create a pending intent
      Intent intent = MainMapActivity.createIntent(this);
      // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it on every
      // redraw.
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      // build our notification
      FamilyAvatarNotification notification = new FamilyAvatarNotification(this, "Alerts ");
      notification.setId(90901)
          .setContentIntent(pendingIntent)
          .setMessage(message)
          .show();
    }
  }

  /**
   * Shows the outcome for one member; nothing is shown when the member cannot be found in any
   * circle.
   */
  private void showLocatedNotification(String circleId, String memberId,
                                       boolean succeeded, String groupId) {
    if (TextUtils.isEmpty(memberId)) return;

    // look up the member in the circles
    FamilyMember member = CirclesManager.getInstance(this).findFamilyMember(memberId);
    if (member == null) return;

    // create a pending intent
    Intent intent = MainMapFragment.buildSelectMemberIntent(this, memberId,
        circleId);
    // Using the member id's hash as the request code keeps different members' intents apart, and
    // FLAG_CANCEL_CURRENT replaces an earlier intent for the same code.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, memberId.hashCode(), intent,
        PendingIntent.FLAG_CANCEL_CURRENT);

    //construct message
    String message;
    if (succeeded) {
      message = getString(R.string.located_note, member.firstName);
    } else {
      message = getString(R.string.could_not_find_note, member.firstName);
    }

    // build notification with member id indicating which member this is for
    String tag = POSTFIX_LOCATED_MEMBER + memberId;
    // The id 90902 is shared by all members, and the tag holds the member id to tell their
    // notifications apart.
    FamilyAvatarNotification notification = new FamilyAvatarNotification(this,
        "Alerts ");
    notification.setTag(tag)
        .setId(90902)
        .setContentIntent(pendingIntent)
        .setMessage(message)
        .forCircleMember(circleId, member.id)
        .show();
  }

  /**
   * Sent after the notifications so that receivers already see isLocating return false for this
   * member.
   */
  private void broadcastUpdate(String memberId, boolean succeeded) {
    if (TextUtils.isEmpty(memberId)) return;

    //broadcast
    String packageStr = getPackageName();
    // Example: package "a.b" gives the action "a.b.instantlocationservice.updated"; receivers must
    // register for this same action.
    Intent intent = new Intent(packageStr + LOCATION_UPDATE_BASE);
    intent.putExtra(LOCATION_UPDATE_USER_ID, memberId);
    intent.putExtra(LOCATION_UPDATE_DID_SUCCEED, succeeded);
    intent.setPackage(packageStr);

    // Sent through LocalBroadcastManager, so only receivers registered in this app's process get
    // it.
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }
}
