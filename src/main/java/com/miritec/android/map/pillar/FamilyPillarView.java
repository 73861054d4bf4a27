/*
 * Shows the active circle's members as rows followed by one invite row, refreshed live while the
 * view is attached and its window focused. Attach and focus gain subscribe to the active circle
 * holder, while detach and focus loss dispose the subscription. Each delivered change stores the
 * new circle, sorts a copy of it and rebuilds or rebinds the rows. The nested adapter builds row
 * views, but they are added straight to a LinearLayout, which invalidateFamily reuses unless the
 * row count or a row's view type changed. Member taps open an issue dialog for another member or
 * select the member on the map; the invite row opens the share flow.
 */
package com.miritec.android.map.pillar;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.FamilyMemberIssues;
import com.miritec.android.invite.InviteLauncher;
import com.miritec.android.map.MainMapManager;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.views.BatteryDisplayView;
import com.miritec.android.shared.views.MemberFirstNameTextView;
import com.miritec.android.shared.views.MemberReactionView;
import com.miritec.android.shared.views.MemberStatusTextView;
import com.miritec.android.shared.views.StatusAvatarView;
import com.miritec.utils360.cache.ReactiveCache;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class FamilyPillarView extends PillarView {

    private final AppCompatActivity mActivity;

    /**
     * Last circle delivered to the subscriber, passed to the holder's setValue whenever a new
     * subscription starts; null before the first delivery.
     */
    private Circle mCircle;

    private LinearLayout mFamilyList;
    private TextView mWaitingForOthersText;
    private FamilyAdapter mFamilyAdapter;

    /**
     * Null or disposed means not subscribed; the guard in subscribeIfUnsubscribed keeps attach and
     * regained focus from stacking two subscriptions.
     */
    private Disposable mSubscription;

    public FamilyPillarView(AppCompatActivity activity) {
        super(activity);

        mActivity = activity;

        mFamilyAdapter = new FamilyAdapter(mActivity);

        mFamilyList = (LinearLayout) findViewById(R.id.family_list);
        mWaitingForOthersText = (TextView) findViewById(R.id.waiting_for_others_text);
    }

    /**
     * The subscription is started on attach, resumed when window focus returns, and disposed when
     * focus is lost or the view is detached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        subscribeIfUnsubscribed();
    }

    @Override
    public void onDetachedFromWindow() {
        unsubscribe();
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            subscribeIfUnsubscribed();
        } else {
            unsubscribe();
        }
    }

    private void subscribeIfUnsubscribed() {
        if (mSubscription == null || mSubscription.isDisposed()) {
            // Only changes that pass the CirclesManager.circleChanged filter reach the consumer
            // below.
            mSubscription = CirclesManager.getInstance(mActivity).getActiveCircleHolder()
                                          .setValue(mCircle).execute()
                                          .filter(CirclesManager.circleChanged())
                                          .subscribe(new Consumer<ReactiveCache.Change<Circle>>() {
                                              @Override
                                              public void accept(ReactiveCache.Change<Circle> circleChange) throws Exception {
                                                  mCircle = circleChange.getNewValue();
                                                  // The sort runs on a new Circle built from mCircle,
                                                  // not on mCircle itself; a null circle cuts the list
                                                  // down to the invite row.
                                                  Circle circle = mCircle != null ? new Circle(mCircle) : null;
                                                  if (circle != null) {
                                                      circle.sortFamily(mActivity, false);
                                                  }

                                                  invalidateFamily(circle);
                                              }
                                          });
        }
    }

    private void unsubscribe() {
        if (mSubscription != null) {
            mSubscription.dispose();
            // Clearing the field after dispose lets the next subscribe call start fresh.
            mSubscription = null;
        }
    }

    /**
     * Pushes the member list into the adapter, then decides between rebuilding all rows and
     * rebinding them in place.
     */
    private void invalidateFamily(Circle circle) {

        mWaitingForOthersText.setVisibility(GONE);

        List<FamilyMember> family = circle != null ? circle.getFamilyMembers() : null;

        mFamilyAdapter.setFamily(family);

        // Rebuild the list only when the item count or any item's view type changed
        int memberCount = mFamilyAdapter.getCount();
        // Set to 1 when rows must be rebuilt. Example: two members before and three now give
        // counts of 3 and 4, which differ, so all rows are rebuilt; with two members both times
        // the counts are 3 and 3 and each row's stored type matches, so rows are rebound. Children
        // without a ViewHolder tag are skipped in the type check.
        int need = 0;
        if (memberCount == mFamilyList.getChildCount()) {
            for (int i = 0; i < memberCount; i++) {
                View item = mFamilyList.getChildAt(i);
                FamilyAdapter.ViewHolder vh = (FamilyAdapter.ViewHolder) item.getTag();
                if (vh != null) {
                    int castViewType = vh.viewType;
                    int wantViewType = mFamilyAdapter.getItemViewType(i);
                    if (castViewType != wantViewType) {
                        need = 1;
                    }
                }
            }
        } else {
            need = 1;
        }

        if (need == 1) {
            // A full rebuild inflates every row anew by passing null as convertView.
            mFamilyList.removeAllViews();
            for (int i = 0; i < memberCount; i++) {
                View view = mFamilyAdapter.getView(i, null, mFamilyList);
                mFamilyList.addView(view);
            }
        } else {
            // Passing the existing child as convertView makes getView rebind it with the current
            // member instead of inflating.
            for (int i = 0; i < memberCount; i++) {
                View view = mFamilyList.getChildAt(i);
                mFamilyAdapter.getView(i, view, mFamilyList);
            }
        }
    }

    @Override
    public int getLayout() {
        return R.layout.pillar_family;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public boolean shouldShow() {
        // This pillar is always eligible, unlike AddPlacePillarView, which checks the circle.
        return true;
    }

    private static class FamilyAdapter extends BaseAdapter {

        private final AppCompatActivity aActivity;

        private List<FamilyMember> aFamily;

        /**
         * One person row for each member and one link row at the end; invalidateFamily compares
         * these against the types stored in each row's ViewHolder.
         */
        private static final int VIEW_TYPE_PERSON = 0;
        private static final int VIEW_TYPE_LINK = 1;

        private final int aMaxNameViewWidth;

        public FamilyAdapter(AppCompatActivity activity) {
            aActivity = activity;

            // Name width cap in pixels: the screen width in dp less 200 dp, then converted.
            // Example: a screen 360 dp wide gives a cap of 160 dp.
            aMaxNameViewWidth = AppUtils.dpToPx(aActivity, AppUtils.getScreenWidthDp(aActivity) - 200);
        }

        public void setFamily(List<FamilyMember> family) {
            aFamily = family;
        }

        @Override
        public int getCount() {
            // One extra item for the "add member" link
            int familyMemberCount = aFamily != null ? aFamily.size() : 0;
            // Never below 1; a null family yields just the invite row.
            return familyMemberCount + 1;
        }

        @Override
        public FamilyMember getItem(int position) {
            // Only called for person positions, which are all below the family size; the final
            // link position has no member.
            return aFamily != null ? aFamily.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is the link. Example: three members give a count of 4, so
            // positions 0 to 2 are people and 3 is the link.
            if (position < getCount() - 1) {
                return VIEW_TYPE_PERSON;
            } else {
                return VIEW_TYPE_LINK;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_PERSON) {
                ViewHolder h;
                if (convertView == null) {
                    view = LayoutInflater.from(aActivity).inflate(R.layout.pillar_family_person_item, parent, false);
                    h = new ViewHolder(view, VIEW_TYPE_PERSON);
                    view.setTag(h);
                } else {
                    view = convertView;
                    h = (ViewHolder) view.getTag();
                }

                final FamilyMember member = getItem(position);

                // The listener is replaced on every bind, so a reused row acts on the member it
                // now shows.
                h.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The current user is matched by comparing the member id with what
                        // UserManager's initialize returns; issues on the current user's own row
                        // never open a dialog.
                        boolean isMe = TextUtils.equals(member.id, UserManager.getInstance(aActivity).initialize());
                        boolean specialDialogShown = false;
                        // Location permission issues open LocationPermissionsDialog, with true for
                        // the while-in-use variant, and power save mode opens
                        // BatterySaverOnDialog; any other issue type falls through to selecting
                        // the member on the map.
                        if ((member.issues != null) && !isMe ) {
                            if (member.issues.type ==
                                    FamilyMemberIssues.Type.LOCATION_PERMISSIONS) {
                                LocationPermissionsDialog.newInstance(member.firstName,
                                        member.phoneNumber, false).show(aActivity);
                                specialDialogShown = true;
                            } else if (member.issues.type == FamilyMemberIssues.Type.POWER_SAVE_MODE) {
                                BatterySaverOnDialog.newInstance(member.firstName,
                                        member.phoneNumber).show(aActivity);
                                specialDialogShown = true;
                            } else if (member.issues.type ==
                                    FamilyMemberIssues.Type.LOCATION_PERMISSIONS_WHILE_IN_USE) {
                                LocationPermissionsDialog.newInstance(member.firstName,
                                        member.phoneNumber, true).show(aActivity);
                                specialDialogShown = true;
                            }
                        }

                        if (!specialDialogShown) {
                            Metrics.logEvent("pillar-member");
                            MainMapManager.selectMember(aActivity, member.id, true);
                        }
                    }
                });

                h.avatar.setFamilyMember(member);

                h.name.setFamilyMember(member);
                h.name.setMaxWidth(aMaxNameViewWidth);

                h.status.setIsSingleLine(true);
                h.status.setFamilyMember(member);

                h.battery.setFamilyMember(member);

                h.reaction.setActivity(aActivity);
                h.reaction.setFamilyMember(member);
                // Tags reactions sent from this row as coming from the pillar for metrics.
                h.reaction.setSentMetricProperty(Metrics.MessageTypeProperty.REACTION_PILLAR.getValue());

            } else if (viewType == VIEW_TYPE_LINK) {
                if (convertView == null) {
                    view = LayoutInflater.from(aActivity).inflate(R.layout.pillar_family_link_item, parent, false);
                    // The link row gets a ViewHolder too, so invalidateFamily can read its type
                    // from the tag.
                    view.setTag(new ViewHolder(view, VIEW_TYPE_LINK));
                } else {
                    view = convertView;
                }

                view.setOnClickListener(aAddMemberClickListener);
            }
            else {
                view = convertView;
            }

            return view;
        }

        /**
         * Shared by the link row. The add-member event is always logged, but the share flow opens
         * only when the current user's family member is known.
         */
        private View.OnClickListener aAddMemberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Metrics.logEvent("pillar-addmember");

                FamilyMember me = CirclesManager.getInstance(aActivity).getMeFamilyMember();
                if (me != null) {
                    Metrics.logEvent("member-list-add");
                    String circleId = CirclesManager.getInstance(aActivity).getActiveCircleId();
                    InviteLauncher.launchShareActivity(aActivity, circleId, false, false, false);
                }

            }
        };

        /**
         * Holds a row's child views and the view type it was built for, stored as the row's tag.
         */
        private static class ViewHolder {

            private View container;
            private StatusAvatarView avatar;
            private MemberFirstNameTextView name;
            private MemberStatusTextView status;
            private MemberReactionView reaction;
            private BatteryDisplayView battery;

            /**
             * Compared with the adapter's current type in invalidateFamily to decide whether rows
             * can be reused.
             */
            private int viewType;

            public ViewHolder(View container, int viewType) {
                this.container = container;
                this.avatar = (StatusAvatarView) container.findViewById(R.id.avatar);
                this.name = (MemberFirstNameTextView) container.findViewById(R.id.name);
                this.status = (MemberStatusTextView) container.findViewById(R.id.status);
                this.reaction = (MemberReactionView) container.findViewById(R.id.reaction);
                this.battery = (BatteryDisplayView) container.findViewById(R.id.battery_display);

                this.viewType = viewType;
            }

        }
    }

}
