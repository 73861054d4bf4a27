/*
 * Backs a multiple-choice list of circle members. Each row is a checked text view whose state
 * comes from a set of selected member ids. Tapping a row toggles that id, redraws the list and
 * reports the old and new selection sizes to an optional listener. The adapter works on its own
 * copy of the starting selection and hands out copies, so callers never change its set directly.
 */
package com.miritec.android.reminders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.utils.InvalidDataException;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The circle's members, each checked while selected; a tap on a row flips it. The signed-in user's
 * row is marked as theirs.
 */
public class RemindMembersAdapter extends BaseAdapter {

    /**
     * Gets the selection size before and after each toggle, so a listener can react, for example,
     * to going from 0 to 1 selected.
     */
    public interface SelectionListener {
        void onSelectionCountChanged(int oldSize, int selectionSize);
    }

    private final Context context;
    private final ArrayList<FamilyMember> members;
    private final HashSet<String> selectedIds;
    private final String myUserId;
    private SelectionListener selectionListener;

    public RemindMembersAdapter(Context context, ArrayList<FamilyMember> members, HashSet<String> selectedIds,
                                String myUserId) throws InvalidDataException {
        // A null member list is rejected here, since getCount and getItem would otherwise fail on
        // it later.
        if (members == null) {
            throw new InvalidDataException("No members to pick from");
        }
        this.context = context;
        this.members = members;
        // A null starting selection means nothing is selected. Otherwise the set is copied, so
        // later toggles leave the caller's set unchanged.
        this.selectedIds = selectedIds == null ? new HashSet<String>() : new HashSet<String>(selectedIds);
        this.myUserId = myUserId;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public HashSet<String> getSelectedIds() {
        return new HashSet<String>(selectedIds);
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public FamilyMember getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay stable only while the member list does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        final FamilyMember member = getItem(position);
        String name = member.getFirstName();
        // The signed-in user's row shows the reminder_member_you text, formatted with their first
        // name, instead of the bare name.
        row.setText(member.getId().equals(myUserId) ? context.getString(R.string.reminder_member_you, name) : name);
        row.setChecked(selectedIds.contains(member.getId()));
        // A new listener is set on every bind, because a recycled row must toggle the member it
        // now shows, not the one it first showed.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(member.getId());
            }
        });
        return row;
    }

    private void toggle(String memberId) {
        int oldSize = selectedIds.size();
        // remove returns false when the id was absent, so this one call decides the direction: a
        // selected id is dropped and an unselected one is added. With 2 selected, tapping a
        // selected row reports (2, 1).
        if (!selectedIds.remove(memberId)) {
            selectedIds.add(memberId);
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(oldSize, selectedIds.size());
        }
    }
}
