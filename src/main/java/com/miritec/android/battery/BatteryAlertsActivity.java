/*
 * Shows the low-battery alert switch for every other member of one circle and saves changes to the
 * server. onCreate resolves the circle, builds the member list without the current user and starts
 * one request for the circle's alert settings. The callback lines the settings up with the members
 * by position, and updateViews picks between the list, an empty view and an error message. Each
 * request is kept in calls so onDestroy can cancel it; the callbacks return early on a cancelled
 * call.
 */
package com.miritec.android.battery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.MemberAlerts;
import com.miritec.android.core.models.gson.MemberAlerts.AlertSettings;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.invite.InviteLauncher;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.LineDividerDecoration;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class BatteryAlertsActivity extends NewBaseFragmentActivity implements BatteryAlertsAdapter.OnAlertChangeListener {

    /**
     * Prefixed with the class name so the extra key does not collide with keys from other screens.
     */
    private static final String EXTRA_CIRCLE_ID = BatteryAlertsActivity.class.getCanonicalName() +
            ".EXTRA_CIRCLE_ID";

    private View progressView;
    private TextView messageView;
    private View emptyView;
    private RecyclerView recyclerView;
    private BatteryAlertsAdapter adapter;

    private String userId;
    private String circleId;

    /**
     * familyMembers and alertSettings are parallel lists: the adapter pairs the entry at each
     * index, so both must keep the same order.
     */
    private List<FamilyMember> familyMembers = new ArrayList<>();
    private List<MemberAlerts.AlertSettings> alertSettings = new ArrayList<>();
    private final List<Call<?>> calls = new ArrayList<>();


    public static void start(Context context, String circleId) {
        // An empty circle id is reported through Preconditions instead of opening a screen that
        // cannot load anything.
        if(TextUtils.isEmpty(circleId)) {
            Preconditions.fail();
        } else {
            context.startActivity(createIntent(context, circleId));
        }
    }

    public static Intent createIntent(Context context, String circleId) {
        if(TextUtils.isEmpty(circleId)) {
            Preconditions.fail();
            // Callers get null for an empty circle id and must check before starting it.
            return null;
        }

        final Intent intent = new Intent(context, BatteryAlertsActivity.class);
        intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        return intent;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        circleId = getIntent().getStringExtra(EXTRA_CIRCLE_ID);

        // Without an extra, the active circle is used; if there is none either, the screen closes
        // before any view is bound.
        if (TextUtils.isEmpty(circleId)) {
            final CirclesManager circlesManager = CirclesManager.getInstance(this);
            circleId = circlesManager.getActiveCircleId();
            if (TextUtils.isEmpty(circleId)) {
                AppUtils.makeCenteredToast(this, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        Metrics.logEvent("lowbattery-list");

        UserManager userManager = UserManager.getInstance(this);
        // The returned id is used below to keep the current user out of the list.
        userId = userManager.initialize();


        progressView = findViewById(R.id.progress_overlay);
        messageView = (TextView) findViewById(R.id.text_view);
        emptyView = findViewById(R.id.empty);

        findViewById(R.id.invite_member_button).setOnClickListener(inviteListener);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LineDividerDecoration(this));
        // Created without data; updateItems fills it once alerts arrive.
        adapter = new BatteryAlertsAdapter(this, null, null, this);
        recyclerView.setAdapter(adapter);


        final List<FamilyMember> allFamilyMembers = CirclesManager.getInstance(this).getCircle(circleId).getFamilyMembers();

        familyMembers.clear();
        alertSettings.clear();

        // Keeps the circle's member order, dropping only the entry whose id matches the current
        // user.
        for (FamilyMember familyMember: allFamilyMembers) {
            if(!familyMember.getId().equals(userId))
                familyMembers.add(familyMember);
        }

        loadAlerts();

    }

    @Override
    public int getLayout() {
        return R.layout.activity_battery_alert;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops pending callbacks from touching views of a destroyed activity.
        for (Call<?> call : calls) {
            call.cancel();
        }
        super.onDestroy();
    }

    private void updateViews() {
        // Members with no settings show an error; no members at all shows the empty view whatever
        // the settings. Example: 3 members and 0 settings show the could-not-load text.
        if (familyMembers.size() > 0 && alertSettings.size() > 0) {
            adapter.updateItems(familyMembers, alertSettings);
            emptyView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
        } else if (familyMembers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.could_not_load_alerts);
        }
    }

    private void loadAlerts() {
        progressView.setVisibility(View.VISIBLE);
        Call<MemberAlerts> call = Life360Platform.getInterface(this).getMemberAlerts(circleId);
        calls.add(call);
        call.enqueue(alertsCallback);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }




    private final View.OnClickListener inviteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CirclesManager circlesManager = CirclesManager.getInstance(BatteryAlertsActivity.this);
            FamilyMember me = circlesManager.getMeFamilyMember();
            if(me != null) {
                InviteLauncher.launchShareActivity(BatteryAlertsActivity.this, circleId, false, false, false);
            }

        }
    };




    private retrofit2.Callback<MemberAlerts> alertsCallback = new retrofit2.Callback<MemberAlerts>() {
        @Override
        public void onResponse(Call<MemberAlerts> call, Response<MemberAlerts> response) {
            if (response.isSuccessful()) {
                final MemberAlerts values = response.body();
                // Equal sizes: the server list is used as is and matched to members by index.
                if(values.alerts != null && familyMembers.size() == values.alerts.size()) {
                    alertSettings = values.alerts;
                } else if (values.alerts != null && familyMembers.size() < values.alerts.size()) {
                    //Se conservan solo los alert settings de los familyMembers mostrados,
                    // en el mismo orden.
                    Map<String, AlertSettings> map = new HashMap<>();
                    // A larger server list may include the current user; indexing by memberId lets
                    // the next loop rebuild it in member order. Example: members [A, B] and alerts
                    // [me, B, A] give [A, B]. Members with no matching settings are left out.
                    for (AlertSettings as : values.alerts)
                        map.put(as.memberId, as);

                    List<AlertSettings> adjustedAlerts = new ArrayList<>();

                    for (FamilyMember fm : familyMembers) {
                        AlertSettings as = map.get(fm.getId());
                        if(as != null)
                            adjustedAlerts.add(as);
                    }

                    alertSettings = adjustedAlerts;
                } else {
                    // A shorter or missing list leaves alertSettings unchanged and only shows a
                    // toast.
                    AppUtils.makeCenteredToast(BatteryAlertsActivity.this, R.string.failed_load_alert, Toast.LENGTH_LONG).show();
                }
                hideProgress();
            } else {
                AppUtils.makeCenteredToast(BatteryAlertsActivity.this, R.string.failed_load_alert, Toast.LENGTH_LONG).show();
                hideProgress();

            }
            updateViews();
        }

        @Override
        public void onFailure(Call<MemberAlerts> call, Throwable t) {
            // A cancelled call means the activity is being destroyed, so no toast or view update.
            if (call.isCanceled()) return;
            AppUtils.makeCenteredToast(BatteryAlertsActivity.this, R.string.failed_load_alert, Toast.LENGTH_LONG).show();
            updateViews();
            hideProgress();
        }
    };

    @Override
    public void onAlertChanged(final AlertSettings settings, final int position) {
        // position indexes alertSettings, so it must fall within that list.
        Preconditions.checkArgument(position >= 0 && position < alertSettings.size());
        if (settings.lowBattery) {
            Metrics.logEvent("lowbattery-alert-on");
        }
        else {
            Metrics.logEvent("lowbattery-alert-off");
        }

        // Only the changed member's setting is sent, wrapped in a one-item list.
        final MemberAlerts memberAlerts = new MemberAlerts();
        memberAlerts.alerts = new ArrayList<>();
        memberAlerts.alerts.add(settings);
        Call<Void> saveCall = Life360Platform.getInterface(this).saveMemberAlerts(circleId, memberAlerts);
        calls.add(saveCall);
        saveCall.enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // On success the local copy is replaced in place without redrawing.
                    alertSettings.set(position, settings);
                } else {
                    AppUtils.makeCenteredToast(BatteryAlertsActivity.this, R.string.unable_to_modify_setting, Toast.LENGTH_LONG).show();
                    // Redrawing from the unchanged alertSettings list puts the toggle back to its
                    // saved state.
                    updateViews();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Same early return as the load callback for calls cancelled in onDestroy.
                if (call.isCanceled()) return;
                AppUtils.makeCenteredToast(BatteryAlertsActivity.this, R.string.unable_to_modify_setting, Toast.LENGTH_LONG).show();
                updateViews();
            }
        });
    }
}
