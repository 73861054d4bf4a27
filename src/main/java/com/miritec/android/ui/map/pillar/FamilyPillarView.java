/*
 * Pillar card listing the members of the active circle, followed by a trailing row for adding a
 * member. While the view is attached and its window has focus, it holds an Rx subscription to the
 * circle store. Each emitted circle is turned into a sorted circle and handed to invalidateFamily,
 * which rebuilds the LinearLayout row by row through FamilyAdapter. The adapter serves only as a
 * row factory: it sorts positions into person, invitee and add-member rows and wires each row's
 * click to member selection, the invite dialog or the add-member flow. Detaching or losing focus
 * drops the subscription.
 */
package com.miritec.android.ui.map.pillar;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.Features;
import com.miritec.android.ui.account.AccountIntentFactory;
import com.miritec.android.ui.family.CircleInviteOptionsActivity;
import com.miritec.android.ui.family.InviteDialogLauncher;
import com.miritec.android.ui.map.MainMapManager;
import com.miritec.android.ui.onboarding.OnboardingAddCircleOverviewActivity;
import com.miritec.android.ui.views.MemberFirstNameTextView;
import com.miritec.android.ui.views.MemberStatusTextView;
import com.miritec.android.shared.views.StatusAvatarView;
import com.miritec.android.utils.Analytics;
import com.miritec.utils360.async.AsyncResult;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class FamilyPillarView extends PillarView {
    final AppCompatActivity mActivity;

    private LinearLayout mFamilyList;
    private TextView mWaitingForOthersText;
    /**
     * Created once per view and reused; invalidateFamily swaps in the new member list on each
     * update.
     */
    private FamilyAdapter mFamilyAdapter;

    /**
     * Null before the first subscribe. After unsubscribe it is kept, but reports isUnsubscribed,
     * which tells subscribeIfUnsubscribed that a new one is needed.
     */
    private Subscription mSubscription;

    public FamilyPillarView(AppCompatActivity activity) {
        super(activity);

        mActivity = activity;
        mFamilyAdapter = new FamilyAdapter(mActivity);

        mFamilyList = (LinearLayout)findViewById(R.id.family_list);
        mWaitingForOthersText = (TextView)findViewById(R.id.waiting_for_others_text);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public int getLayout() {
        return R.layout.pillar_family;
    }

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

    /**
     * Regaining focus re-subscribes and losing it unsubscribes. Together with attach and detach,
     * subscribe can be requested several times in a row, which the guard in
     * subscribeIfUnsubscribed absorbs.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            subscribeIfUnsubscribed();
        } else {
            unsubscribe();
        }
    }

    /**
     * Creates a subscription only when none exists or the previous one was cancelled, so repeated
     * attach and focus events never leave two subscriptions feeding invalidateFamily.
     */
    private void subscribeIfUnsubscribed() {
        if(mSubscription == null || mSubscription.isUnsubscribed()) {

            mSubscription = CircleStore.getInstance(mActivity).getCircleObservable().a(CircleStore.getObserveScheduler())
                .b(new Func1<AsyncResult.ResultValue<Circle>, Circle>() {
                    @Override
                    public Circle call(AsyncResult.ResultValue<Circle> result) {
                        // A null value passes through as null, which invalidateFamily renders as
                        // an empty family with only the add-member row.
                        Circle circle = result.getValue();
                        if(circle != null) {
                            // Sorting is applied to a new Circle built from the emitted value
                            // rather than to the emitted instance itself.
                            circle = new Circle(circle);
                            circle.sortFamily(mActivity, false);
                        }

                        return circle;
                    }

                })
                .a(new Action1<Circle>() {
                    @Override
                    public void call(Circle circle) {
                        invalidateFamily(circle);
                    }
                });
        }
    }

    /**
     * Leaves mSubscription set after cancelling; its isUnsubscribed then returns true, which lets
     * the next subscribeIfUnsubscribed create a replacement.
     */
    private void unsubscribe() {
        if(mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    /**
     * Rebuilds the whole list on every update. The waiting-for-others note is visible exactly when
     * the user is blocked until invite. Then every child is removed and one freshly inflated row
     * is added per adapter position. Example: three members give four rows, the last being the
     * add-member link; a null circle gives just the link.
     */
    final void invalidateFamily(Circle circle) {

        if(UserManager.getInstance(mActivity).isBlockedUntilInvite()) {
            mWaitingForOthersText.setVisibility(View.VISIBLE);
        } else {
            mWaitingForOthersText.setVisibility(View.GONE);
        }

        List<FamilyMember> family = (circle != null) ? circle.getFamilyMembers() : null;

        mFamilyAdapter.setFamily(family);
        mFamilyList.removeAllViews();

        int count = mFamilyAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // convertView is passed as null so getView inflates a new row each time. The parent is
            // used only for layout parameters, since inflation does not attach, and addView does
            // the attaching.
            mFamilyList.addView(mFamilyAdapter.getView(i, null, mFamilyList));
        }

    }

    /**
     * Row factory for invalidateFamily: positions 0 to size-1 map to family members, and the one
     * extra last position is the add-member link.
     */
    static class FamilyAdapter extends BaseAdapter {

        private static final int VIEW_TYPE_PERSON = 0;
        private static final int VIEW_TYPE_INVITEE = 1;
        private static final int VIEW_TYPE_LINK = 2;

        private List<FamilyMember> aFamily;
        final AppCompatActivity aActivity;
        /**
         * Read once when the adapter is built, so the analytics events below use the blocked state
         * at construction time. invalidateFamily re-reads it for the waiting note.
         */
        final boolean aIsBlockedUntilInvite;

        public FamilyAdapter(AppCompatActivity activity) {
            aActivity = activity;
            aIsBlockedUntilInvite = UserManager.getInstance(aActivity).isBlockedUntilInvite();
        }

        public void setFamily(List<FamilyMember> family) {
            aFamily = family;
        }

        @Override
        public int getCount() {

            int count = 0;
            if (aFamily != null) {
                count = aFamily.size();
            }

            return count + 1; // One more for the add member link
        }

        @Override
        public FamilyMember getItem(int position) {
            // Positions at or past the list size are not guarded here; the callers in this class
            // ask only for positions below getCount() - 1.
            if (aFamily != null) {
                return aFamily.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The last position is always the link. Earlier positions are invitees when the member
         * state is INVITED or NOT_CONNECTED, and people otherwise. With a null list, getCount is
         * 1, so position 0 fails the first test and becomes the link without reaching getItem.
         */
        @Override
        public int getItemViewType(int position) {
            if (position < getCount() - 1) {
                FamilyMember item = getItem(position);
                FamilyMember.State state = item.getState();
                if (state == FamilyMember.State.INVITED || state == FamilyMember.State.NOT_CONNECTED) {
                    return VIEW_TYPE_INVITEE;
                } else {
                    return VIEW_TYPE_PERSON;
                }
            } else {
                return VIEW_TYPE_LINK;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);

            // Each branch below overwrites v with a newly inflated row, so a passed-in convertView
            // is never reused.
            View v = convertView;
            if (type == VIEW_TYPE_PERSON) {
                v = LayoutInflater.from(aActivity).inflate(R.layout.pillar_family_person_item, parent, false);
                final ViewHolder viewHolder = new ViewHolder(v);
                final FamilyMember item = getItem(position);

                // The whole row is the click target. The member captured is the one at this
                // position when the row was built, and rows are rebuilt on every update.
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.trackEvent("pillar-member");
                        MainMapManager.selectMember(aActivity, item.id);
                    }
                });

                viewHolder.avatar.setFamilyMember(item);
                viewHolder.name.setFamilyMember(item);
                viewHolder.status.setFamilyMember(item);
            } else if (type == VIEW_TYPE_INVITEE) {
                v = LayoutInflater.from(aActivity).inflate(R.layout.pillar_family_invitee_item, parent, false);
                final ViewHolder viewHolder = new ViewHolder(v);
                final FamilyMember item = getItem(position);

                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The circle id is read at click time, not when the row was built.
                        String circleId = CircleStore.getInstance(aActivity).getActiveCircleId();
                        InviteDialogLauncher.show(aActivity.getSupportFragmentManager(), circleId, item.id);
                        if (aIsBlockedUntilInvite) {
                            Analytics.trackEvent("block-activation-reinvite");
                        }
                    }
                });

                viewHolder.name.setFamilyMember(item);
                // Invitees without an avatar show the placeholder icon instead. With an avatar,
                // the icon becomes INVISIBLE rather than GONE, so it still occupies its layout
                // space.
                if (TextUtils.isEmpty(item.avatar)) {
                    viewHolder.avatar.setVisibility(View.GONE);
                    viewHolder.icon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.avatar.setFamilyMember(item);
                    viewHolder.avatar.setVisibility(View.VISIBLE);
                    viewHolder.icon.setVisibility(View.INVISIBLE);
                }

            } else if (type == VIEW_TYPE_LINK) {
                v = LayoutInflater.from(aActivity).inflate(R.layout.pillar_family_link_item, parent, false);
                // The link row needs no ViewHolder and shares one listener instance across every
                // rebuild.
                v.setOnClickListener(aAddMemberClickListener);
            }

            return v;
        }

        /**
         * Always logs the tap, plus a blocked-activation event when the construction-time flag is
         * set. With no active member nothing further happens. Admins go to the invite options
         * screen when native_share_invite is enabled for the active circle, and to the account
         * invite flow otherwise. Non-admins get a dialog built from the adding-members texts,
         * whose create-circle choice starts the add-circle onboarding overview and whose cancel
         * choice has no listener.
         */
        private View.OnClickListener aAddMemberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.trackEvent("pillar-addmember");

                if(aIsBlockedUntilInvite) {
                    Analytics.trackEvent("block-activation-addfm");
                }

                FamilyMember self = CircleStore.getInstance(aActivity).getActiveMember();
                if (self != null) {
                    if (self.isAdmin()) {
                        Analytics.trackEvent("member-list-add");
                        String circleId = CircleStore.getInstance(aActivity).getActiveCircleId();
                        if (Features.getInstance(aActivity).isEnabled("native_share_invite", circleId)) {
                            CircleInviteOptionsActivity.start(aActivity);
                        } else {
                            AccountIntentFactory.launch(aActivity, circleId);
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
                        builder.a(R.string.adding_members)
                                .b(R.string.add_member_body);
                        builder.a(R.string.create_circle,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        OnboardingAddCircleOverviewActivity.startOverview(aActivity);
                                    }
                                });
                        builder.b(R.string.btn_cancel, null);
                        builder.c();
                    }
                }
            }
        };

        /**
         * Holds the view lookups for one inflated row. container is the row root itself, so a
         * click anywhere on the row registers. findViewById yields null for ids a layout lacks, so
         * each row type touches only the fields it uses: person rows use avatar, name and status,
         * and invitee rows use name, avatar and icon.
         */
        private static class ViewHolder {
            private StatusAvatarView avatar;
            private MemberFirstNameTextView name;
            private MemberStatusTextView status;
            private ImageView icon;
            private View container;

            public ViewHolder(View v) {
                container = v;
                avatar = (StatusAvatarView) v.findViewById(R.id.avatar);
                name = (MemberFirstNameTextView) v.findViewById(R.id.name);
                status = (MemberStatusTextView) v.findViewById(R.id.status);
                icon = (ImageView) v.findViewById(R.id.icon);
            }
        }
    }
}
