/*
 * Shows a member's current-location card: a header line over a ProfileCell fed by an observable
 * stream of member entities. The adapter calls bindData to store the stream and collaborators and
 * give the cell a mapped stream of view models, then subscribe to start the cell, reaction and
 * entity subscriptions, and unsubscribe to reset the cell and dispose them. subscribe reads the
 * fields bindData sets, so bindData must come first. Each emitted MemberEntity rewrites the header
 * and installs a click handler that posts that entity to the event bus.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.profile_cell.MapperToMemberViewModel;
import com.miritec.kokocore.profile_cell.MemberViewModel;
import com.miritec.kokocore.profile_cell.PlaceViewModel;
import com.miritec.kokocore.profile_cell.ProfileCell;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.DisposableUtils;
import com.miritec.kokocore.utils.ReactionUtil;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class MemberCard {

    public static class MemberHolder extends CardViewHolder {

        public ProfileCell profileCellView;
        public TextView headerView;
        /**
         * One handle per subscription started in subscribe; each is disposed before being
         * replaced, so calling subscribe twice leaves no earlier subscription running.
         */
        private Disposable profileDisposable;
        private Disposable reactionDisposable;
        /**
         * Set only by bindData and read by subscribe and the click path; before bindData they are
         * null.
         */
        private String memberName;
        private KokoV4NetworkApi networkApi;
        private AnalyticsTracker reactionsHelper;
        private EventBus actionListener;
        private Observable<MemberEntity> memberEntities;
        private Disposable entityDisposable;

        public MemberHolder(Context context, MemberCardView view, PublishSubject<PlaceViewModel> namePlaceSubject) {
            super(context, view);
            profileCellView = view.profileCell;
            headerView = view.headerView;
            profileCellView.setNamePlaceSubject(namePlaceSubject);
        }

        /**
         * The same memberEntities stream is subscribed through several paths here (the cell, the
         * reaction helper and the entity listener), so each path receives its own emissions.
         */
        public void subscribe() {
            DisposableUtils.disposeQuietly(profileDisposable);
            profileDisposable = profileCellView.bind();

            DisposableUtils.disposeQuietly(reactionDisposable);
            // The reaction helper gets the cell's reaction events plus the stored stream, name,
            // network API and tracker, all of which come from bindData.
            reactionDisposable = ReactionUtil.subscribeReaction(profileCellView.getContext(), profileCellView.getReactionEventModelObservable(),
                    memberEntities, memberName, networkApi, reactionsHelper);

            DisposableUtils.disposeQuietly(entityDisposable);
            // Each emission replaces the cell's click listener, so a tap always carries the latest
            // entity.
            entityDisposable =  memberEntities.subscribe(memberEntity -> onMemberLoaded(memberEntity));
        }

        private void onMemberLoaded(MemberEntity memberEntity) throws Exception {
            // The listener goes directly on the ProfileCell, matching MemberCardView's own
            // override, so only taps on the cell trigger it.
            profileCellView.setOnClickListener(view -> onMemberClicked(memberEntity, view));
        }

        private void onMemberClicked(MemberEntity memberEntity, View v) {
            Bundle extras = new Bundle();
            extras.putParcelable("KEY_MEMBER_SELECTED", memberEntity);
            // The entity travels under KEY_MEMBER_SELECTED with event code 3; receivers on the bus
            // must read that same key.
            actionListener.emit(3, extras);
        }

        public void unsubscribe() {
            // The cell is reset before the subscriptions are disposed; the handles themselves stay
            // in their fields until the next subscribe disposes and replaces them.
            profileCellView.reset();
            DisposableUtils.disposeQuietly(profileDisposable);
            DisposableUtils.disposeQuietly(reactionDisposable);
            DisposableUtils.disposeQuietly(entityDisposable);
        }

        public void bindData(Observable<MemberEntity> memberEntities,
                             final String memberName,
                             final KokoV4NetworkApi networkApi,
                             final AnalyticsTracker reactionsHelper,
                             final EventBus actionListener) {
            this.memberEntities = memberEntities;
            this.memberName = memberName;
            this.networkApi = networkApi;
            this.reactionsHelper = reactionsHelper;
            this.actionListener = actionListener;

            // A generic header is shown until the first view model passes through showHeader and
            // replaces it.
            headerView.setText(R.string.current_location_header);

            // map and doOnNext only build the stream here; no mapping or header change runs until
            // something subscribes to it.
            profileCellView.setMemberViewModelObservable(memberEntities
                    .map(memberEntity -> toViewModel(memberName, memberEntity))
                    .doOnNext(memberViewModel -> showHeader(memberViewModel)));
            // The position is captured at bind time and is not updated if the item later moves.
            profileCellView.setPosition(getAdapterPosition());
        }

        private MemberViewModel toViewModel(String memberName, MemberEntity memberEntity) throws Exception {
            // The name given to bindData is passed in next to the entity, together with two fixed
            // flags.
            return MapperToMemberViewModel.mapMember(memberEntity,
                    profileCellView.getContext(),
                    memberName,
                    false,
                    true);
        }

        private void showHeader(MemberViewModel memberViewModel) throws Exception {
            String memberName = memberViewModel.getFirstName();
            // Example: a first name of "ann" produces users_current_location formatted with "ANN";
            // an empty or null name falls back to the user string, which is uppercased the same
            // way.
            memberName = TextUtils.isEmpty(memberName) ? context.getString(R.string.user) : memberName;

            // toUpperCase without an argument uses the device's default locale.
            String headerText = context.getString(R.string.users_current_location, memberName.toUpperCase());
            headerView.setText(headerText);
        }
    }

    public static class MemberCardView extends LinearLayout {

        /**
         * Left package-private so the binding class in this package can assign it.
         */
        @BindView(R.id.profile_cell_view)
        ProfileCell profileCell;
        @BindView(R.id.header_tv)
        TextView headerView;

        public MemberCardView(Context context) {
            super(context);
            initView(context);
        }

        @Override
        public void setOnClickListener(OnClickListener l) {
            profileCell.setOnClickListener(l);
        }

        private void initView(Context context) {
            View v = LayoutInflater.from(context).inflate(R.layout.history_member_card, this, true);
            v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Runs after inflation so both ids are found among the inflated children.
            ButterKnife.bind(this);
        }
    }
}
