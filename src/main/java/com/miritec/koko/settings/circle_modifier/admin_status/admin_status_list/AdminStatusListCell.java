package com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.MemberRepository;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import lombok.NonNull;

/**
 * Represents each member in the AdminStatusList recycler view. It is responsible displaying
 * correct information and latest state of each cell and handling UI changes (such as switch
 * changes) from the user
 */
public class AdminStatusListCell extends AbstractListItemWithModel {

    private final static String TAG = AdminStatusListCell.class.getSimpleName();

    // Based on member ID and organized under circle header
    private final ListItem.ItemKey cellIdentifier;

    // Id of the current member currently displayed in this cell
    private CompoundCircleId memberId;

    /**
     * When true the cell shows the admin switch. When false it hides the switch and shows the
     * admin label only for admins.
     */
    private boolean editable;
    private MemberRepository memberStore;
    private final MemberStore memberRepository;
    private final String currentMemberId;
    // Loaded member with associated with memberId
    private MemberEntity member;

    /**
     * Member loads and remote update results are handled on this scheduler.
     */
    private Scheduler observeScheduler;
    /**
     * resetSubscriptions replaces this rather than clearing it, so it is never null after
     * construction.
     */
    private CompositeDisposable disposables;
    /**
     * Emits true after each successful remote admin change. The manager subscribes to it to log
     * analytics.
     */
    private PublishSubject<Boolean> adminChangeSubject;

    public PublishSubject<Boolean> getAdminChangeSubject() {
        return adminChangeSubject;
    }

    public AdminStatusListCell(@NonNull ListItemWrapper<AdminStatusHeader> headerItemWrapper,
                             @NonNull CompoundCircleId memberId,
                             boolean editable,
                             String currentMemberId,
                             MemberRepository memberStore,
                             MemberStore memberRepository,
                             @NonNull Scheduler observeOn) {
        super(headerItemWrapper.getItem());

        if (headerItemWrapper == null) {
            throw new NullPointerException("header");
        }

        if (memberId == null) {
            throw new NullPointerException("memberId");
        }

        if (observeOn == null) {
            throw new NullPointerException("observeOn");
        }

        setSelectable(true);
        // The key pairs the member id with the header title, so the same member under another
        // header is a different cell. equals and hashCode use only this key.
        cellIdentifier = new ListItem.ItemKey(memberId.toString(), headerItemWrapper.getTitle());

        this.memberId = memberId;
        this.editable = editable;
        this.memberStore = memberStore;
        this.memberRepository = memberRepository;
        this.currentMemberId = currentMemberId;

        this.observeScheduler = observeOn;
        this.disposables = new CompositeDisposable();
        this.adminChangeSubject = PublishSubject.create();
    }

    @Override
    public boolean equals(Object o) {

        // Only keys are compared, so two cells for the same member and header are equal even if
        // their editable or currentMemberId values differ.
        if (o instanceof AdminStatusListCell) {
            AdminStatusListCell otherCell = (AdminStatusListCell) o;
            return cellIdentifier.equals(otherCell.getKey());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return cellIdentifier != null ? cellIdentifier.hashCode() : 0;
    }

    /**
     * Layout resource for this item's view holder.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.admin_status_members_view_holder;
    }

    /**
     * @return unique identifier for cell
     */
    @Override
    public ListItem.ItemKey getKey() {
        return cellIdentifier;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Flexible Adapter Specific Methods
    // /////////////////////////////////////////////////////////////////////////

    /**
     * The ViewHolder should be instantiated only when strictly necessary, normally in the onCreateViewHolder
     * method: if previously created it must be reused!
     *
     * @param view    the inflated view for this ViewHolder
     * @param adapter the reference to the FlexibleAdapter that manages Payloads and the rest
     * @return an instance of this ViewHolder
     */
    @Override
    public MemberViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new MemberViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The cast expects holders made by createViewHolder; any other holder type throws
        // ClassCastException.
        bindViewHolder(adapter, (MemberViewHolder) holder, position, payloads);
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        unbindViewHolder(adapter, (MemberViewHolder) holder, position);
    }

    /**
     * The payloads are used, during large data changes, to avoid the huge overhead of {@link RecyclerView.Adapter#notifyDataSetChanged()}
     *
     * @param adapter  the reference to the FlexibleAdapter that manages Payloads and the rest
     * @param holder   the ViewHolder setup to bind this Object to the holder
     * @param position the current position of this Object in the Adapter
     * @param payloads the Payload bundle containing the model to bind
     */
    public void bindViewHolder(FlexibleAdapter adapter, MemberViewHolder holder, int position, List payloads) {
        loadMember(holder);
    }

    /**
     * Resets the subscriptions of this cell.
     *
     * @param adapter  the reference to the FlexibleAdapter that manages Payloads and the rest
     * @param holder   the ViewHolder of this Object
     * @param position the current position of this Object in the Adapter
     */
    public void unbindViewHolder(FlexibleAdapter adapter, MemberViewHolder holder, int position) {
        resetSubscriptions();
    }

    // /////////////////////////////////////////////////////////////////////////
    // Models Loading Helper Functions
    // /////////////////////////////////////////////////////////////////////////

    private void resetSubscriptions() {

        if (disposables != null) {
            // A fresh composite is put in place before the old one is disposed. A disposed
            // CompositeDisposable also disposes anything added to it later, so reusing it would
            // kill later loads and switch updates.
            CompositeDisposable oldDisposables = disposables;
            disposables = new CompositeDisposable();
            oldDisposables.dispose();
        }
    }

    /**
     * Clears any active subscriptions that have been pushed onto this AbstractListItemWithModel's
     * subscription collection.
     */
    public void cancelSubscriptions() {
        resetSubscriptions();
    }

    private void loadMember(final MemberViewHolder holder) {
        // Results arrive on observeScheduler. Each emission overwrites member and rebinds the
        // holder.
        disposables.add(memberStore
                .getMember(memberId, false)
                .firstElement()
                .observeOn(observeScheduler)
                .subscribe(new Consumer<MemberEntity>() {
                    @Override
                    public void accept(MemberEntity memberEntity) throws Exception {
                        member = memberEntity;
                        bindMemberView(holder);
                    }
                })
        );
    }

    private void bindMemberView(MemberViewHolder holder) {

        // Set Member Information accordingly
        holder.memberCell.setMember(member);

        // In editable mode the switch is shown and the label hidden. The switch is disabled for
        // the current user's own row, so nobody can change their own admin status from this list.
        if (editable) {
            setAdminSwitch(holder, member.isAdmin());
            if (member.getId().getValue().equals(currentMemberId)) {
                holder.memberCell.setSwitchEnabled(false);
            } else {
                holder.memberCell.setSwitchEnabled(true);
            }
            holder.memberCell.setAdminLabelVisibility(View.GONE);
            holder.memberCell.setSwitchVisibility(View.VISIBLE);
        } else {
            // In read-only mode the switch is hidden and only admins get the label.
            holder.memberCell.setSwitchVisibility(View.GONE);
            if (member.isAdmin()) {
                holder.memberCell.setAdminLabelVisibility(View.VISIBLE);
            } else {
                holder.memberCell.setAdminLabelVisibility(View.GONE);
            }
        }

    }

    private void setAdminSwitch(MemberViewHolder holder, boolean isAdmin) {
        // The listener is detached while the checked state is set, so binding a row does not send
        // a remote update. A new listener tied to this holder is attached afterwards.
        holder.memberCell.setSwitchListener(null);
        holder.memberCell.setChecked(isAdmin);
        holder.memberCell.setSwitchListener(new MemberSwitchListener(holder));
    }

    // /////////////////////////////////////////////////////////////////////////
    // Private Classes
    // /////////////////////////////////////////////////////////////////////////

    /**
     * ViewHolder class for sub-cells in this section
     */
    public class MemberViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        /**
         * Filled by AdminStatusListCell$MemberViewHolder_ViewBinding.
         */
        @BindView(R.id.delete_members_cell_view) AdminStatusCell memberCell;

        MemberViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Sends the new admin flag to the server and flips the switch back if the update fails.
     */
    private class MemberSwitchListener implements CompoundButton.OnCheckedChangeListener {

        private MemberViewHolder holder;

        public MemberSwitchListener(MemberViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            // Copies every member field except the admin flag, which takes the switch state. The
            // copy comes from member as it was last loaded.
            MemberEntity updatedMember = new MemberEntity(member.getId(),
                    member.getFirstName(), member.getLastName(), member.getLoginEmail(),
                    member.getLoginPhone(), member.getAvatar(), isChecked,
                    member.getFeatures(), member.getCommunications(), member.getIssues(),
                    member.getLocation(), member.getPosition(), member.getCreatedAt());

            disposables.add(memberRepository
                    .updateMemberRemotely(updatedMember)
                    .observeOn(observeScheduler)
                    .subscribe(new Consumer<Result<MemberEntity>>() {
                        @Override
                        public void accept(Result<MemberEntity> memberEntityResult) throws Exception {
                            handleResult(memberEntityResult);
                        }

                        private void handleResult(Result<MemberEntity> entityResult) throws Exception {
                            // On ERROR the switch is flipped back with its listener detached, so
                            // the revert is not sent as another update. Only SUCCESS reaches
                            // adminChangeSubject; any other state does nothing.
                            if (entityResult.getState() == Result.State.ERROR) {
                                // Turn off listener when setting the switch
                                buttonView.setOnCheckedChangeListener(null);
                                buttonView.toggle();
                                buttonView.setOnCheckedChangeListener(MemberSwitchListener.this);
                                AndroidUtils.makeCustomToast(holder.memberCell.getContext(),
                                        holder.memberCell.getContext().getText(R.string.connection_error_toast), Toast.LENGTH_SHORT)
                                        .show();
                            } else if (entityResult.getState() == Result.State.SUCCESS) {
                                adminChangeSubject.onNext(true);
                            }
                        }
                    })
            );
        }
    }
}
