/*
 * Shows one circle member's profile (status banners, avatar, contact details, last position and
 * emergency details) and four action buttons that are enabled according to who is viewed. onCreate
 * reads the circle and member from the launching intent, builds the drawer layout and calls
 * populateViews. populateViews first calls refreshCurrentUser, which sets isCurrentUser, sets up
 * the buttons and rebuilds the options menu, then fills every view from the member field. The edit
 * screen is started for a result, and onActivityResult either closes this screen or stores the
 * returned member and re-renders. Static helpers give click listeners and other outside code
 * access to private state and behaviour.
 */
package com.miritec.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miritec.ConnectionFixClickListener;
import com.miritec.LimitedFunctionalityClickListener;
import com.miritec.AddPhoneClickListener;
import com.miritec.AddEmailClickListener;
import com.miritec.UpdateClickListener;
import com.miritec.RequestClickListener;
import com.miritec.DirectionsClickListener;
import com.miritec.HistoryClickListener;
import com.miritec.MemberActionListener;
import com.miritec.android.utils.Analytics;
import com.miritec.DistanceFormatter;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.data.map.MapLocation;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.ui.MainActivity;
import com.miritec.android.ui.addmember.other.LocateUserAlert;
import com.miritec.android.ui.family.ResendInviteActivity;
import com.miritec.CircleManager;
import com.belroria.android.friendlocator.R;
import com.miritec.BaseTaskActivity;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.ItemComposer;

/**
 * Allows the user to view a family member's profile details.
 */
public class MemberPreferencesActivity extends BaseTaskActivity {
    /**
     * Created again on each populateViews call and used only to load the member's avatar bitmap.
     */
    private ItemComposer avatarLoader;
    private FamilyMember member;
    private Circle circle ;
    private MemberActionListener memberActionListener;
    /**
     * Set by refreshCurrentUser on each render; it controls the edit menu, the add-phone and
     * add-email prompts, and the empty emergency-profile message.
     */
    private boolean isCurrentUser = false;
    /**
     * Keyed by TextView, holding the colours each label had the first time it was dimmed, so that
     * enabling it again can restore them after dimming forced them to black.
     */
    private final Map<TextView, ColorStateList> originalTextColors = new HashMap<TextView, ColorStateList>();

    /**
     * Stores the listener on the given activity and returns the same listener so the caller can
     * chain the call.
     */
    public static MemberActionListener setMemberActionListener(MemberPreferencesActivity activity,
            MemberActionListener listener) {
        activity.memberActionListener = listener;
        return listener;
    }

    public static Circle getCircle(MemberPreferencesActivity activity) {
        return activity.circle;
    }

    /**
     * Goes through getMember() rather than reading the member field directly, as getFamilyMember
     * does.
     */
    public static FamilyMember getSelectedMember(MemberPreferencesActivity activity) {
        return activity.getMember();
    }

    public static void startEditScreen(MemberPreferencesActivity activity) {
        activity.openEditScreen();
    }

    public static FamilyMember getFamilyMember(MemberPreferencesActivity activity) {
        return activity.member;
    }

    public static void startMemberTask(MemberPreferencesActivity activity) {
        activity.startTask();
    }

    public static MemberActionListener getMemberActionListener(MemberPreferencesActivity activity) {
        return activity.memberActionListener;
    }

    public static FamilyMember getDisplayedMember(MemberPreferencesActivity activity) {
        return activity.getMember();
    }

    /**
     * Packs the circle and member under the same extra keys that onCreate and onActivityResult
     * read back.
     */
    public static Intent createIntent(Context context, Circle circle,
            FamilyMember member) {
        Intent intent = new Intent(context, MemberPreferencesActivity.class);
        intent.putExtra("com.miritec.ui.CIRCLE", circle);
        intent.putExtra("com.miritec.ui.FAMILY_MEMBER", member);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 204 closes this screen; any other result re-renders it, whatever the request
        // code.
        if (resultCode == 204) {
            finish();
        }
        else {
            if (data != null) {
                if (data.hasExtra("com.miritec.ui.FAMILY_MEMBER")) {
                    // The returned member is written back into this activity's intent so that
                    // later reads of the intent see the edited member, and the field is then
                    // re-read from there.
                    getIntent().putExtra("com.miritec.ui.FAMILY_MEMBER",
                            (Parcelable) data.getParcelableExtra("com.miritec.ui.FAMILY_MEMBER"));
                    member = getIntent().getParcelableExtra("com.miritec.ui.FAMILY_MEMBER");
                }
            }
            populateViews();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getIntent().hasExtra("com.miritec.ui.ORIGINATING_VIEW")
                && getIntent().getIntExtra("com.miritec.ui.ORIGINATING_VIEW", 0) == 120) {
                getIntent().putExtras(getIntent().getExtras());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // populateViews dereferences member without a null check, so the launching intent must
        // carry a member extra.
        circle = getIntent().getParcelableExtra("com.miritec.ui.CIRCLE");
        member = getIntent().getParcelableExtra("com.miritec.ui.FAMILY_MEMBER");

        // populateViews looks up views that belong to member_view, so this setup has to come
        // before it.
        drawerController = new DrawerController(this, DrawerItem.settings_drawer_item.ordinal(), R.layout.member_view);
        drawerController.setTitle(R.string.fam_mem_info);
        drawerController.setParentActivity(MainActivity.class);

        populateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // isCurrentUser is only correct after refreshCurrentUser, which calls
        // invalidateOptionsMenu so this runs again with the updated flag.
        if(isCurrentUser){
            getSupportMenuInflater().inflate(R.menu.edit_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer controller handles the item first; only items it declines reach the edit
        // check. The method returns true for anything handled here and defers everything else to
        // the superclass.
        if (!drawerController.onOptionsItemSelected(item)) {
            if (item.getItemId() == R.id.mpa_edit) {
                openEditScreen();
            }
            else {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    /**
     * Runs from onCreate and again after each edit result, so each section below sets the
     * visibility of its views from the current member data.
     */
    private void populateViews() {
        refreshCurrentUser();
        final RelativeLayout needToBeFixedLayout = (RelativeLayout) findViewById(R.id.connection_status_relative_layout);
        // The connection-lost banner is hidden while the member is shown on the map and displayed
        // otherwise.
        if (member.showOnMap()) {
            needToBeFixedLayout.setVisibility(View.GONE);
        } else {
            needToBeFixedLayout.setVisibility(View.VISIBLE);
        }

        final View adminIndicator = findViewById(R.id.admin);
        // INVISIBLE rather than GONE keeps the indicator's space, so the layout around it does not
        // shift.
        adminIndicator.setVisibility(member.isAdmin() ? View.VISIBLE : View.INVISIBLE);

        ((TextView) findViewById(R.id.txt_name)).setText(member.getFullName());
        final TextView firstLineTV = (TextView) findViewById(R.id.connection_status_line1);
        firstLineTV.setText(String.format(getString(R.string.member_view_connection_has_been_lost_line1),member.firstName));
        ((TextView) findViewById(R.id.connection_status_line2)).setText(getString(R.string.member_view_connection_has_been_lost_line2));
        findViewById(R.id.fixButton).setOnClickListener(new ConnectionFixClickListener(this));

        final RelativeLayout limitedFunctionality = (RelativeLayout) findViewById(R.id.limited_functionality_relative_layout);
        // The limited-functionality banner appears only when the instant-update status is exactly
        // 1.
        if (member.getInstantUpdateStatus() == 1) {
            limitedFunctionality.setVisibility(View.VISIBLE);
        } else {
            limitedFunctionality.setVisibility(View.GONE);
        }

        findViewById(R.id.limitedFunctionalityButton).setOnClickListener(new LimitedFunctionalityClickListener(this));
        ((TextView) findViewById(R.id.limited_functionality_line1)).setText(String.format(
                getString(R.string.member_view_limited_functionality_device_line1),
                member.firstName));


        // user photo

        avatarLoader = new ItemComposer();
        ImageView avatarLayout = (ImageView) findViewById(R.id.img_avatar);
        avatarLayout.setBackgroundColor(0);
        // 50 density-independent pixels are converted to pixels for both width and height; at
        // density 2.0 that is 100 by 100. The margins on the next line are raw pixels and are not
        // scaled.
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
                (int) (50* avatarLayout.getResources().getDisplayMetrics().density),
                (int) (50* avatarLayout.getResources().getDisplayMetrics().density));
        imageViewLayoutParams.setMargins(4, 2, 4, 4);
        avatarLayout.setLayoutParams(imageViewLayoutParams);
        avatarLayout.setTag(member.uid);
        // loadAvatar can return null, and in that case the bundled silhouette drawable is shown
        // instead.
        Bitmap avatar = avatarLoader.loadAvatar(this, member.uid);
        if (avatar != null) {
            avatarLayout.setImageDrawable(new BitmapDrawable(getResources(), avatar));
        }
        else {
            avatarLayout.setImageDrawable(avatarLayout.getResources().getDrawable(R.drawable.member_silhouette));
        }


        // phone number

        TextView tv = (TextView) findViewById(R.id.txt_phone);
        // TextUtils.isEmpty treats null and "" alike. When no number is stored, the viewer's own
        // profile shows a tappable add prompt, while anyone else's profile hides the field.
        if (TextUtils.isEmpty(member.phoneNumber)) {
            if (isCurrentUser) {
                tv.setText("+ Mobile Number");
                tv.setOnClickListener(new AddPhoneClickListener(this));
            } else {
                tv.setVisibility(View.GONE);
            }
        }
        else {
            tv.setText(PhoneNumberUtils.formatNumber(member.phoneNumber));
        }

        // email address

        tv = (TextView) findViewById(R.id.txt_email);
        // Same rule as the phone field: an add prompt on the viewer's own profile, a hidden field
        // on anyone else's.
        if (TextUtils.isEmpty(member.getEmail())) {
            if (isCurrentUser) {
                tv.setText("+ Email");
                tv.setOnClickListener(new AddEmailClickListener(this));
            } else {
                tv.setVisibility(View.GONE);
            }
        }
        else {
            tv.setText(member.getEmail());
        }

        // last updated

        tv = (TextView) findViewById(R.id.txt_when);
        // The update time is shown only when a location exists, even though the time itself comes
        // from locationUpdatedTime.
        if (member.location != null) {
            String when = DistanceFormatter.formatTime(member.locationUpdatedTime);
            tv.setText(when);
            tv.setVisibility(View.VISIBLE);
        }
        else {
            tv.setVisibility(View.GONE);
        }

        // address

        tv = (TextView) findViewById(R.id.txt_location);

        // Without a first address line, both the address and the distance read "Unknown" and the
        // location object is not consulted.
        if (TextUtils.isEmpty(member.getAddress1())) {
            tv.setText("Unknown");
            TextView distance = (TextView) findViewById(R.id.txt_distance);
            distance.setText("Unknown");
        }
        else {
            String loc = member.getAddress1() + "\n" + member.getAddress2();
            tv.setText(loc);
            MapLocation l = member.getLocation();
            if (l != null) {
                // The float accuracy is scaled by 3.28 and rounded before formatting; an accuracy
                // of 10 gives 32.8, which rounds to 33.
                int accuracy = Math.round((float)l.getAccuracy() * 3.28F);
                TextView distance = (TextView) findViewById(R.id.txt_distance);
                distance.setText(String.format(getResources().getString(R.string.within),
                        DistanceFormatter.formatDistance(accuracy)));
            }
            else {
                TextView distance = (TextView) findViewById(R.id.txt_distance);
                distance.setText("Unknown");
            }
        }

        // emergency profile

        if (member.getAllergyCount() == 0 && member.getMedicationCount() == 0 && member.getDoctorCount() == 0 &&
                member.getMedicalConditionCount() == 0 && member.getInstructions().isEmpty()) {
            // For other members the "no emergency profile" message names them and activeUser_toAdd
            // is hidden; for the current user only the message is hidden.
            if (!isCurrentUser) {
                final TextView noEmergencyProfile = (TextView) findViewById(R.id.txt_does_not_have_emergency_profile_yet);
                noEmergencyProfile.setVisibility(View.VISIBLE);
                noEmergencyProfile.setText(getString(R.string.no_emergency_profile, member.getFirstName()));
                findViewById(R.id.activeUser_toAdd).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.txt_does_not_have_emergency_profile_yet).setVisibility(View.GONE);
            }
        }
        else {
            findViewById(R.id.txt_does_not_have_emergency_profile_yet).setVisibility(View.GONE);
        }

        // doctors

        if (member.getDoctorCount() > 0) {
            findViewById(R.id.txt_doctors_label).setVisibility(View.VISIBLE);
            tv = (TextView) findViewById(R.id.txt_doctors);
            tv.setVisibility(View.VISIBLE);

            StringBuilder docs = new StringBuilder();
            for (int i = 0; i < member.getDoctorCount(); i++) {
                docs.append(member.getDoctor(i));
                if (!TextUtils.isEmpty(member.getDoctorDescription(i))) {
                    docs.append(": ").append(member.getDoctorDescription(i));
                }
                docs.append('\n');
            }

            tv.setText(docs.toString().trim());

        }
        else {
            findViewById(R.id.txt_doctors_label).setVisibility(View.GONE);
            findViewById(R.id.txt_doctors).setVisibility(View.GONE);
        }

        // allergies

        if (member.getAllergyCount() > 0) {
            findViewById(R.id.txt_allergies_label).setVisibility(View.VISIBLE);
            tv = (TextView) findViewById(R.id.txt_allergies);
            tv.setVisibility(View.VISIBLE);

            StringBuilder allergies = new StringBuilder();
            for (int i = 0; i < member.getAllergyCount(); i++) {
                allergies.append(member.getAllergy(i));
                if (!TextUtils.isEmpty(member.getAllergyDescription(i))) {
                    allergies.append(": ").append(member.getAllergyDescription(i));
                }
                allergies.append('\n');
            }
            tv.setText(allergies.toString().trim());

        }
        else {
            findViewById(R.id.txt_allergies_label).setVisibility(View.GONE);
            findViewById(R.id.txt_allergies).setVisibility(View.GONE);
        }

        // conditions

        if (member.getMedicalConditionCount() > 0) {
            findViewById(R.id.txt_conditions_label).setVisibility(View.VISIBLE);
            tv = (TextView) findViewById(R.id.txt_conditions);
            tv.setVisibility(View.VISIBLE);

            StringBuilder conditions = new StringBuilder();
            for (int i = 0; i < member.getMedicalConditionCount(); i++) {
                conditions.append(member.getMedicalCondition(i));
                if (!TextUtils.isEmpty(member.getMedicalConditionDescription(i))) {
                    conditions.append(": ").append(member.getMedicalConditionDescription(i));
                }
                conditions.append('\n');
            }
            tv.setText(conditions.toString().trim());

        }
        else {
            findViewById(R.id.txt_conditions_label).setVisibility(View.GONE);
            findViewById(R.id.txt_conditions).setVisibility(View.GONE);
        }

        // medications

        if (member.getMedicationCount() > 0) {
            findViewById(R.id.txt_medications_label).setVisibility(View.VISIBLE);
            tv = (TextView) findViewById(R.id.txt_medications);
            tv.setVisibility(View.VISIBLE);

            StringBuilder medications = new StringBuilder();
            for (int i = 0; i < member.getMedicationCount(); i++) {
                medications.append(member.getMedication(i));
                if (!TextUtils.isEmpty(member.getMedicationDescription(i))) {
                    medications.append(": ").append(member.getMedicationDescription(i));
                }
                medications.append('\n');
            }
            tv.setText(medications.toString().trim());

        }
        else {
            findViewById(R.id.txt_medications_label).setVisibility(View.GONE);
            findViewById(R.id.txt_medications).setVisibility(View.GONE);
        }

        // emergency instructions

        if (member.getInstructions().size() > 0) {
            findViewById(R.id.txt_emergencyInstructions_label).setVisibility(View.VISIBLE);
            tv = (TextView) findViewById(R.id.txt_emergencyInstructions);
            tv.setVisibility(View.VISIBLE);

            StringBuilder instructions = new StringBuilder();
            for (String s : member.getInstructions()) {
                instructions.append(s).append('\n');
            }

            tv.setText(instructions.toString().trim());
        }
        else {
            findViewById(R.id.txt_emergencyInstructions_label).setVisibility(View.GONE);
            findViewById(R.id.txt_emergencyInstructions).setVisibility(View.GONE);
        }
    }

    /**
     * Compares getUserID() with the signed-in user's id. It must run before the rest of
     * populateViews, which reads isCurrentUser.
     */
    private void refreshCurrentUser() {
        CircleManager c = CircleManager.getInstance(this);
        isCurrentUser = member.getUserID().equals(c.getCurrentUserId());

        // Show The Action Buttons
        setupActionButtons();

        // Makes the framework call onCreateOptionsMenu again so the edit item follows the new
        // isCurrentUser value.
        invalidateOptionsMenu();
    }

    /**
     * A disabled layout gets alpha 128 and an enabled one 255. applyLayoutAlpha enables the layout
     * itself, so the enabled and clickable state must be set after it.
     */
    private void setLayoutEnabled(LinearLayout btns, boolean enabled) {
        int alpha = 128;
        if (enabled) {
            alpha = 255;
        }
        applyLayoutAlpha(btns, alpha);

        btns.setEnabled(enabled);
        btns.setClickable(enabled);
    }

    /**
     * Only direct ImageView and TextView children are restyled; other child types and nested
     * descendants are left as they are.
     */
    private void applyLayoutAlpha(LinearLayout btns, int alpha) {
        btns.setEnabled(true); // enable all so we can drill into children
        for (int j=0; j<btns.getChildCount(); j++) {
            View ll = btns.getChildAt(j);
            if (ll != null) {
                if (ll instanceof ImageView) {
                    ImageView iv = (ImageView) ll;

                    // Hacky Way for the theme of the icon
                    iv.getDrawable().mutate();
                    // Any alpha other than 255 also removes all saturation, making the icon grey;
                    // full alpha clears the filter again.
                    if (alpha != 255) {
                        ColorMatrix matrix = new ColorMatrix();
                        matrix.setSaturation(0);
                        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
                        iv.getDrawable().setColorFilter(cf);
                    } else {
                        iv.getDrawable().clearColorFilter();
                    }
                    iv.getDrawable().setAlpha(alpha);
                }
                else if (ll instanceof TextView) {
                    TextView txt = (TextView) ll;

                    // Hacky way for the theme of the text
                    if (!originalTextColors.containsKey(txt)) {
                        originalTextColors.put(txt, txt.getTextColors());
                    }
                    if (alpha != 255) {
                        txt.setTextColor(0xFF000000);
                    } else {
                        txt.setTextColor(originalTextColors.get(txt));
                    }

                    // The alpha is applied after the colour is chosen. At 128 a dimmed label
                    // becomes black at half opacity, and at 255 its original colours become fully
                    // opaque.
                    ColorStateList ct = txt.getTextColors();
                    txt.setTextColor(ct.withAlpha(alpha));
                }
            }
        }
    }

    /**
     * Each button's enabled state is computed into square1 and applied through setLayoutEnabled,
     * except History, whose enabled flag is set directly without any dimming.
     */
    private void setupActionButtons() {
        FamilyMember member = getMember();
        if (member != null) {
            CircleManager c = CircleManager.getInstance(this);
            boolean square1 = true;
            // Uses member.uid here, while refreshCurrentUser compares getUserID().
            boolean isMe = member.uid.equals(c.getCurrentUserId());

            LinearLayout btns = (LinearLayout) findViewById(R.id.btnUpdate);
            // Update is available when the member shares their location or is the current user.
            square1 = member.shareLocation || isMe;
            setLayoutEnabled(btns, square1);
            btns.setOnClickListener(new UpdateClickListener(this));

            btns = (LinearLayout) findViewById(R.id.btnRequest);
            // Request needs a member with a smartphone who is not the current user.
            square1 = member.hasSmartPhone() && !isMe;
            setLayoutEnabled(btns, square1);
            btns.setOnClickListener(new RequestClickListener(this));

            btns = (LinearLayout) findViewById(R.id.btnDirections);
            MapLocation ml = member.location;
            square1 = ml != null;
            setLayoutEnabled(btns, square1);
            // The listener receives the location captured here, which is null whenever the button
            // was disabled on the line above.
            btns.setOnClickListener(new DirectionsClickListener(this, ml));

            btns = (LinearLayout) findViewById(R.id.btnHistory);
            square1 = member.location != null;
            btns.setEnabled(square1);
            findViewById(R.id.btnHistory).setOnClickListener(new HistoryClickListener(this));
        }
    }

    /**
     * The resend-invite path is taken only when the instant-update status is 2 or 3; every other
     * status makes the second clause true. Status 0 therefore leads to the locate alert, while
     * status 2 leads to the resend screen.
     */
    public static void showLocateOrInvite(final Context context, final Circle circle, final FamilyMember fam) {
        if ((fam.getLocateOnDemandType() != 1 && fam.getInstantUpdateStatus() == 0)
                || (fam.getInstantUpdateStatus() != 3 && fam.getInstantUpdateStatus() != 2)) {
            context.startActivity(LocateUserAlert.createIntent(context, circle, fam));
        } else {
            final Intent intent = ResendInviteActivity.createIntent(context, circle.getId(), fam.getUserID());
            // ResendInviteActivity.createIntent may return null, and in that case nothing is
            // started.
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    private void openEditScreen() {
        // Uses the one-argument createIntent overload for the edit activity, not the static helper
        // above. Request code 1 marks the result that onActivityResult later receives.
        Intent i = createIntent(EditFamilyMemberActivity.class);
        if (getIntent().hasExtra("com.miritec.ui.ORIGINATING_VIEW")
                && getIntent().getIntExtra("com.miritec.ui.ORIGINATING_VIEW", 0) == 120) {
                getIntent().putExtras(getIntent().getExtras());
        }

        startActivityForResult(i, 1);
        Analytics.trackEvent("member-settings-edit");
    }
}
