/*
 * A check box row for one circle member in a FlexibleAdapter list. The cell, not its view holder,
 * keeps the checked flag, so a recycled holder is set back to this member's state on every bind.
 * Each user toggle updates that flag and then goes out on a per-cell subject that callers see
 * read-only. Identity, equality and hash all come from the row key, so two cells for the same
 * member under the same header count as one row.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.model_store.base.localstore.MemberEntity;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * One member of the circle, with a check box that marks the member for deletion. Each toggle is
 * emitted through observeSelections; DCMPresenter keeps the set of checked members.
 */
public class DCMListCell extends AbstractListItemWithModel<DCMListCell.MemberViewHolder, DCMListHeader> {

    private final ListItem.ItemKey key;
    private final MemberEntity memberEntity;
    /**
     * Hot stream: a subscriber gets only the toggles made after it subscribes, with no replay of
     * earlier ones.
     */
    private final PublishSubject<MemberCheckedEvent> selectionSubject = PublishSubject.create();
    /**
     * Starts false. It is written only by the check box listener and applied again on each bind,
     * because holders are reused across rows.
     */
    private boolean checked;

    public DCMListCell(ListItemWrapper<DCMListHeader> header, MemberEntity memberEntity) {
        super(header.getItem());
        this.memberEntity = memberEntity;
        // The member id, paired with the header's title, identifies the row.
        this.key = new ListItem.ItemKey(memberEntity.getId().getValue(), header.getTitle());
        // Lets the FlexibleAdapter treat this item as selectable.
        setSelectable(true);
    }

    public Observable<MemberCheckedEvent> observeSelections() {
        // hide() hands out a plain Observable, so callers cannot cast it back and push events into
        // the subject.
        return selectionSubject.hide();
    }

    @Override
    public ListItem.ItemKey getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        // Only the key counts: a different MemberEntity instance or checked state does not make
        // two cells unequal.
        if (o instanceof DCMListCell) {
            return key.equals(((DCMListCell) o).getKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals, so hash-based collections agree with the adapter on which rows are the
        // same.
        return key.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dcm_member_view_holder;
    }

    @Override
    public MemberViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new MemberViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, MemberViewHolder holder, int position, List payloads) {
        holder.name.setText(memberEntity.getFirstName());
        // The listener is cleared first, so restoring the checked state of a reused holder emits
        // nothing.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked);
        // The field is set before the event goes out, so a rebind during a subscriber's handling
        // shows the new state.
        holder.checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            checked = isChecked;
            selectionSubject.onNext(new MemberCheckedEvent(memberEntity, isChecked));
        });
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, MemberViewHolder holder, int position) {
        // Without this, a reused holder toggled for another row would still write into this cell's
        // flag and emit on this cell's subject.
        holder.checkBox.setOnCheckedChangeListener(null);
    }

    public class MemberViewHolder extends FlexibleViewHolder {
        final TextView name;
        final CheckBox checkBox;

        MemberViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            name = view.findViewById(R.id.member_name);
            checkBox = view.findViewById(R.id.member_checkbox);
        }
    }

    /**
     * A member checked or unchecked for deletion.
     */
    public static class MemberCheckedEvent {
        /**
         * The member and its new state after the toggle; true means marked for deletion.
         */
        private final MemberEntity memberEntity;
        private final boolean checked;

        public MemberCheckedEvent(MemberEntity memberEntity, boolean checked) {
            this.memberEntity = memberEntity;
            this.checked = checked;
        }

        public MemberEntity getMemberEntity() {
            return memberEntity;
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
