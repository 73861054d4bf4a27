/*
 * Answers requests from a paired watch app that arrive as service intents. A live-advisor action
 * starts one of two lookup tasks. The watch-data action builds a reply from the login state and
 * the circles cached in CircleStore, then sends it back through the PendingIntent the caller put
 * in its extras. If the cache is older than staleLocationMillis, or there is no active circle, an
 * update is requested from UpdateService with a BProjectResultReceiver, but the reply still goes
 * out with whatever is cached. The model version extra sets the reply's shape: 0 sends the active
 * circle's members, and 1 sends a summary of every stored circle.
 */
package com.miritec.android.samsung.watch;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.miritec.android.settings.BaseSettingsProvider;
import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.Circles;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.User;
import com.miritec.android.services.UpdateService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BProjectService extends Service {

    private static final String LOG_TAG = BProjectService.class.getSimpleName();

    // Age of the cached circle data after which a refresh is requested
    private static long staleLocationMillis = TimeUnit.MINUTES.toMillis(5);

    /*****************************
     * Service overrides
     ****************************/
    @Override
    public IBinder onBind(final Intent intent) {
        // The service can only be started, not bound, so clients must call startService with one
        // of the actions handled in onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Actions are matched by suffix, so these checks work whatever prefix the sender puts
        // before the action name.
        if (intent.getAction().endsWith(".service.CALL_LIVE_ADVISOR")) {
            Log.i(LOG_TAG, "ACTION: .service.CALL_LIVE_ADVISOR");
            // The flag picks the task. True uses LiveAdvisorCallFromWatch, which broadcasts the
            // number it finds. False uses LiveAdvisorCallTask's own handling. A missing flag
            // counts as false.
            boolean isNeedCallFromWatch = intent.getBooleanExtra(".sap.EXTRA_IS_NEED_CALL_FROM_WATCH", false);
            Log.i(LOG_TAG, "Request Liveadvisor Phone Number");
            String requestedCircleId = intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");
            if (isNeedCallFromWatch) {
                try {
                    // A new task is made for each request, and any exception thrown while creating
                    // or starting it is caught here so onStartCommand still returns normally.
                    new LiveAdvisorCallFromWatch(requestedCircleId, getApplicationContext()).execute();
                } catch (Exception e) {
                }
            } else {
                try {
                    new LiveAdvisorCallTask(requestedCircleId, getApplicationContext()).execute();
                } catch (Exception e) {
                }
            }
        } else if (intent.getAction().endsWith(".service.WATCH_DATA")) {
            Log.i(LOG_TAG, "ACTION: .service.WATCH_DATA");
            // The caller's PendingIntent is the only path back for the reply. If it is absent, the
            // reply is built but never sent.
            PendingIntent listenerIntent =
                    (PendingIntent) intent.getParcelableExtra("com.miritec.service.EXTRA_LISTENER_INTENT");
            // Defaults to 0 when the extra is missing, which selects the member-list format in the
            // switch below.
            int modelVersion = intent.getIntExtra("com.miritec.service.EXTRA_MODEL_VERSION", 0);

            Intent outIntent = new Intent();

            // Send any extras back to the watch
            if (intent.getExtras() != null && intent.getExtras().size() > 0) {
                outIntent.putExtras(intent.getExtras());
            }

            // The login flag is always sent, so a logged-out caller still gets a reply, only
            // without user or circle data.
            boolean isLogedIn = isLoggedIn();
            outIntent.putExtra("com.miritec.service.WATCH.IS_LOGED_IN", isLogedIn);

            if (isLogedIn) {
                CircleStore store = CircleStore.getInstance(getApplicationContext());
                Circle circle = store.getActiveCircle();
                if (circle != null) {
                    String circleId = circle.getId();
                    long timestamp = store.getLastUpdateTime();
                    // With the 5-minute default, data last updated 6 minutes ago gives 360000 ms >
                    // 300000 ms and triggers a refresh. The reply below is still built from the
                    // current cache without waiting for that refresh.
                    if (System.currentTimeMillis() - timestamp > staleLocationMillis) {
                        UpdateService.requestUpdate(getApplicationContext(), new BProjectResultReceiver(new Handler(), getApplicationContext(), true));
                    }
                    // Send information to watch based on model version
                    String userId = "";
                    // userId stays "" when there is no current member. In format 1, a member is
                    // then marked as the user only if its own id is also empty.
                    FamilyMember me = store.getCurrentMember();
                    if (me != null) {
                        userId = me.getId();
                    }
                    outIntent.putExtra("com.miritec.service.WATCH.USER_ID", userId);
                    // The quick-note texts are fixed in code. They go out with every logged-in
                    // reply that has an active circle.
                    ArrayList<String> items = new ArrayList<String>();
                    items.add("Running late");
                    items.add("On my way");
                    items.add("What's for dinner?");
                    outIntent.putStringArrayListExtra("com.miritec.service.WATCH.QUICKNOTES", items);

                    switch (modelVersion) {
                        case 0:
                            // Format 0 describes only the active circle, using its premium flag
                            // and its member list.
                            outIntent.putExtra("com.miritec.service.WATCH.IS_PREMIUM_USER", circle.isPremium());
                            List<FamilyMember> familyMembers = circle.getFamilyMembers();
                            if (familyMembers != null) {
                                // The ArrayList copy is shallow, so the member objects are shared
                                // with the cached circle. Address lookups started here work on the
                                // cached members, and the reply is not held back to wait for them.
                                ArrayList<FamilyMember> family = new ArrayList<FamilyMember>(familyMembers);
                                for (FamilyMember familyMember : family) {
                                    if (familyMember.hasValidLocation() && !familyMember.isAddressSpecified()) {
                                        familyMember.location.startAddressUpdate(getApplicationContext(), null);
                                    }
                                }
                                outIntent.putParcelableArrayListExtra("com.miritec.service.WATCH.FAMILY_MEMBERS", family);
                            }
                            break;
                        case 1:
                            // Format 1 flattens every stored circle into a BProjectCircle. Members
                            // are mapped through BProjectMemberMapper, and a member is flagged
                            // when its id equals userId.
                            Circles listOfCircle = store.getCircles();
                            ArrayList<BProjectCircle> circles = new ArrayList<BProjectCircle>();
                            if (listOfCircle != null) {
                                for (Circle cir : listOfCircle) {
                                    BProjectCircle bCircle = new BProjectCircle();
                                    bCircle.setId(cir.getId());
                                    bCircle.setName(cir.getName());
                                    bCircle.setType(cir.getType());
                                    bCircle.setColor(cir.getColor());
                                    List<FamilyMember> members = cir.getFamilyMembers();
                                    List<BProjectFamilyMember> familyMembersInCircle = new ArrayList<BProjectFamilyMember>();
                                    if (members != null) {
                                        for (FamilyMember fm : members) {
                                            familyMembersInCircle.add(BProjectMemberMapper.fromFamilyMember(fm, fm.getId().equals(userId)));
                                        }
                                    }
                                    bCircle.setFamilyMembers(familyMembersInCircle);
                                    bCircle.setUnreadMessages(cir.getUnreadMessages());
                                    bCircle.setPremium(cir.isPremium());
                                    bCircle.setPriceMonth(cir.getPriceMonth());
                                    bCircle.setPriceYear(cir.getPriceYear());
                                    bCircle.setMemberCount(cir.getMemberCount());
                                    // A circle is marked active when its id equals the active
                                    // circle's id captured above.
                                    bCircle.setActive(circleId.equals(cir.getId()));
                                    circles.add(bCircle);
                                }
                                // When getCircles() returns null, no CIRCLES extra is sent at all,
                                // rather than an empty list.
                                outIntent.putParcelableArrayListExtra("com.miritec.service.WATCH.CIRCLES", circles);
                            }
                            break;
                    }
                } else {
                    // With no active circle, no user or circle data is sent, and a refresh is
                    // requested so the store can be filled for later requests.
                    Log.e(LOG_TAG, "Circle : NULL");
                    UpdateService.requestUpdate(getApplicationContext(), new BProjectResultReceiver(new Handler(), getApplicationContext(), true));
                }
            }

            Log.i(LOG_TAG, "outIntent: " + outIntent.getExtras());
            if (listenerIntent != null) {
                try {
                    // Sending through the listener delivers outIntent's extras to it. If the
                    // listener has been cancelled, the reply is dropped.
                    listenerIntent.send(getApplicationContext(), 0, outIntent);
                } catch (PendingIntent.CanceledException ex) {
                }
            }
        }
        // Not sticky: if the process dies, the system does not restart the service to redeliver
        // this request.
        return Service.START_NOT_STICKY;
    }

    /**
     * Login requires both a stored active user id and User.isAuthenticated. A missing id ends the
     * check before authentication is looked at.
     */
    public boolean isLoggedIn() {
        String activeUserId = BaseSettingsProvider.getString(this, "active_user_id", null);
        boolean isLoggedIn = false;
        if (activeUserId != null && User.isAuthenticated(this)) isLoggedIn = true;
        Log.i(LOG_TAG, "isLogedIn : " + isLoggedIn);
        return isLoggedIn;
    }

    /**
     * Keeps LiveAdvisorCallTask's lookup and replaces only what happens once a number is found.
     * The number is broadcast on this app's package-prefixed CALL_PHONE_FROM_WATCH action instead
     * of going through the base handling.
     */
    public class LiveAdvisorCallFromWatch extends LiveAdvisorCallTask {

        public LiveAdvisorCallFromWatch(String circleId, Context context) {
            super(circleId, context);
        }

        @Override
        protected void onCallRequested(Context context, String liveAdvisorPhoneNumber) {
            Log.i("BProjectOnStarTask", "Call from watch");
            // The action carries the package-name prefix but the extra key does not, so receivers
            // must read the bare ".sap.EXTRA_PHONE_NUMBER" key.
            Intent intent = new Intent(context.getPackageName() + ".sap.CALL_PHONE_FROM_WATCH");
            intent.putExtra(".sap.EXTRA_PHONE_NUMBER", liveAdvisorPhoneNumber);
            context.sendBroadcast(intent);
        }

    }

}
