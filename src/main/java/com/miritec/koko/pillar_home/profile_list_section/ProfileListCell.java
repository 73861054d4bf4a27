/*
 * A list row for one circle member, drawn by a ProfileCell. On each bind it optionally shows a
 * preset view model. It then gives the cell a stream of member entities mapped to view models and
 * subscribes both the cell and a reaction handler. All of those subscriptions live in one
 * CompositeDisposable owned by this row. Unbinding resets the cell and clears the subscriptions,
 * while dispose ends the container for good.
 */
package com.miritec.koko.pillar_home.profile_list_section;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem.ItemKey;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.kokocore.profile_cell.MapperToMemberViewModel;
import com.miritec.kokocore.profile_cell.MemberViewModel;
import com.miritec.kokocore.profile_cell.ProfileCell;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.ReactionUtil;
import com.miritec.model_store.base.localstore.MemberEntity;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import lombok.NonNull;

public class ProfileListCell extends AbstractListItemWithModel<ProfileListCell.ProfileViewHolder, ProfileListHeader> {
    private final Observable<MemberEntity> memberObservable;
    private final String circleId;
    private final KokoV4NetworkApi networkApi;
    private MemberViewModel viewModel;
    /**
     * Holds only the subscriptions of the currently bound holder and is cleared on every bind and
     * unbind.
     */
    private CompositeDisposable disposables;
    private final Scheduler uiScheduler;
    private final AnalyticsTracker reactionHelper;
    private final ItemKey key;

    @Override
    public ItemKey getKey() {
        return key;
    }

    public ProfileListCell(@NonNull ListItemWrapper<ProfileListHeader> header, Flowable<MemberEntity> flowable, @NonNull String id, KokoV4NetworkApi networkApi, String circleId, AnalyticsTracker reactionHelper, Scheduler uiScheduler) {
        super(header.getItem());
        if (header == null) {
            throw new NullPointerException("header");
        } else if (id == null) {
            throw new NullPointerException("id");
        } else {
            this.uiScheduler = uiScheduler;
            setSelectable(true);
            // The key pairs the caller's id with the header title. Two cells with the same id
            // under the same title are therefore equal and share a hash code.
            this.key = new ItemKey(id, header.getTitle());
            // The Flowable is converted once here. The result is reused both for the cell's model
            // stream and for the reaction subscription in bindViewHolder.
            this.memberObservable = flowable.toObservable();
            this.networkApi = networkApi;
            disposables = new CompositeDisposable();
            this.circleId = circleId;
            this.reactionHelper = reactionHelper;
        }
    }

    /**
     * An optional model that is shown at once on the next bind, before the stream maps its first
     * entity. A null model skips that step.
     */
    public void setViewModel(MemberViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ProfileListCell) {
            final ProfileListCell that = (ProfileListCell) o;
            return this.key.equals(that.getKey());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares keys only.
        return this.key != null ? key.hashCode() : 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_view_holder;
    }

    @Override
    public ProfileViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ProfileViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ProfileViewHolder holder, int position, List payloads) {
        if (viewModel != null) {
            holder.bind(viewModel);
        }
        // Mapping runs on the computation scheduler, then switches to uiScheduler
        // before the cell receives each model.
        holder.profileCell.setMemberViewModelObservable(memberObservable.observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(entity -> mapToViewModel(holder, entity)).observeOn(uiScheduler));
        // Clearing first drops subscriptions left from an earlier bind, so rebinding does not
        // leave a previous cell still subscribed.
        disposables.clear();
        disposables.add(holder.profileCell.bind());
        // Connects the cell's reaction events to the member stream, circle id, network API and
        // tracker. The returned Disposable is tracked together with the cell binding, so both stop
        // on the next clear.
        disposables.add(ReactionUtil.subscribeReaction(holder.profileCell.getContext(), holder.profileCell.getReactionEventModelObservable(), memberObservable, circleId, networkApi, reactionHelper));
    }

    private MemberViewModel mapToViewModel(ProfileViewHolder viewHolder, MemberEntity memberEntity) throws Exception {
        // Uses the currently bound cell's context, so the mapping depends on which holder the row
        // is bound to. The two boolean flags are fixed constants here.
        return MapperToMemberViewModel.mapMember(memberEntity, viewHolder.profileCell.getContext(), circleId, true, false);
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, ProfileViewHolder holder, int position) {
        // Resets the recycled cell and cancels this row's subscriptions, so stream updates stop
        // reaching a view that may next show another row.
        holder.profileCell.reset();
        disposables.clear();
    }

    /**
     * Once disposed, the container stays disposed. RxJava's CompositeDisposable disposes anything
     * later added to it at once, so a later bindViewHolder cannot keep new subscriptions alive.
     * The isDisposed check makes repeated calls harmless.
     */
    public void dispose() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    static class ProfileViewHolder extends FlexibleViewHolder {
        @BindView(R.id.profile_cell_view)
        ProfileCell profileCell;

        ProfileViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        public void bind(MemberViewModel viewModel) {
            profileCell.updateMember(viewModel);
            // The divider may be absent from the cell's layout, hence the null check. When it is
            // present it is forced visible.
            View divider = profileCell.findViewById(R.id.divider_view);
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }
}
