/*
 * Backs a RecyclerView of contacts for the recommender. allItems keeps the full list of headers,
 * dividers and contacts, while shownItems holds what is displayed: all of it, or only the contacts
 * matching a name filter. Selection lives on each RecommenderContactInfo's isSelected flag and is
 * toggled by tapping a contact row. Each toggle reports the count, taken over allItems, to the
 * SelectionListener. The constructor can preselect ranked contacts and reports the starting count
 * once.
 */
package com.miritec.android.ui.recommender_v2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.ContactItemDataHolder;
import com.miritec.android.models.RecommenderContactInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The recommender's contact list: section headers, dividers and contact rows with a check box.
 * Checking a row selects the contact; the selection listener hears the new count.
 */
class RecommendedContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Hears the number of selected contacts after each change.
     */
    interface SelectionListener {
        /**
         * Called from the constructor and after each row tap; the count covers only selected
         * contacts that have a lookup key.
         */
        void onSelectionChanged(int selectedCount);
    }

    private final LayoutInflater inflater;
    /**
     * The caller's list is kept as given, so isSelected changes made here show in the caller's
     * items; a null list becomes an empty one.
     */
    private final List<ContactItemDataHolder> allItems;
    /**
     * A subset of allItems in the same order; the RecyclerView's positions index this list.
     */
    private final List<ContactItemDataHolder> shownItems = new ArrayList<>();
    private final SelectionListener listener;

    RecommendedContactsAdapter(Context context, List<ContactItemDataHolder> items, boolean preselect,
                               SelectionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.allItems = items != null ? items : new ArrayList<ContactItemDataHolder>();
        this.listener = listener;
        if (preselect) {
            // The recommended contacts (those ranked above zero) start out selected.
            for (ContactItemDataHolder item : allItems) {
                // The type check comes before the cast because header and divider items hold other
                // data, such as a String title.
                if (item.itemDataType == ContactItemDataHolder.TYPE_CONTACT_ITEM && item.getRecommendationRank() > 0) {
                    ((RecommenderContactInfo) item.itemData).isSelected = true;
                }
            }
        }
        shownItems.addAll(allItems);
        // Runs after preselection, so the first count includes it; with preselect off it counts
        // contacts already flagged selected in the items.
        if (listener != null) {
            listener.onSelectionChanged(getSelectedCount());
        }
    }

    /**
     * Shows only the contacts whose name contains the query, ignoring case; an empty query shows
     * the whole list again with its headers and dividers.
     */
    void filter(String query) {
        shownItems.clear();
        if (TextUtils.isEmpty(query)) {
            shownItems.addAll(allItems);
        } else {
            // Both sides are lower-cased with the default locale, so the query "Ann" becomes "ann"
            // and matches a name like "Joann" via "joann".
            String needle = query.toLowerCase(Locale.getDefault());
            for (ContactItemDataHolder item : allItems) {
                // While filtering, headers and dividers are left out; only contact rows can
                // appear.
                if (item.itemDataType == ContactItemDataHolder.TYPE_CONTACT_ITEM) {
                    String name = ((RecommenderContactInfo) item.itemData).name;
                    // A contact with a null name never matches a non-empty query.
                    if (name != null && name.toLowerCase(Locale.getDefault()).contains(needle)) {
                        shownItems.add(item);
                    }
                }
            }
        }
        // The whole list is redrawn, since rows can be added or removed at any position.
        notifyDataSetChanged();
    }

    int getSelectedCount() {
        // Counting through the key array means a selected contact with a null lookup key is not
        // counted.
        return getSelectedLookupKeys().length;
    }

    /**
     * The contact lookup keys of the selected contacts, filtered out or not.
     */
    String[] getSelectedLookupKeys() {
        List<String> keys = new ArrayList<>();
        for (ContactItemDataHolder item : allItems) {
            if (item.itemDataType == ContactItemDataHolder.TYPE_CONTACT_ITEM) {
                RecommenderContactInfo contact = (RecommenderContactInfo) item.itemData;
                // A selected contact without a lookup key is skipped, so it adds nothing to the
                // keys or the count.
                if (contact.isSelected && contact.lookupKey != null) {
                    keys.add(contact.lookupKey);
                }
            }
        }
        return keys.toArray(new String[keys.size()]);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own data type serves as the view type, which onCreateViewHolder splits into
        // contact rows and everything else.
        return shownItems.get(position).itemDataType;
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ContactItemDataHolder.TYPE_CONTACT_ITEM) {
            return new ContactHolder(inflater.inflate(R.layout.recommender_v2_contact_row, parent, false));
        }
        // Any view type other than a contact, headers and dividers alike, gets the header layout.
        return new HeaderHolder(inflater.inflate(R.layout.recommender_v2_header_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactItemDataHolder item = shownItems.get(position);
        // The holder class picks the branch; it agrees with the item because both came from the
        // same itemDataType at this position.
        if (holder instanceof ContactHolder) {
            ((ContactHolder) holder).bind((RecommenderContactInfo) item.itemData);
        } else {
            // A divider is a header row with blank text.
            String text = item.itemData instanceof String ? (String) item.itemData : "";
            ((HeaderHolder) holder).title.setText(item.itemDataType == ContactItemDataHolder.TYPE_SECTION_DIVIDER ? "" : text);
        }
    }

    private class ContactHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;
        final CheckBox check;
        RecommenderContactInfo contact;

        ContactHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.contact_name);
            check = (CheckBox) itemView.findViewById(R.id.contact_check);
            itemView.setOnClickListener(this);
            // The check box takes no clicks itself, so the row click is the only way to toggle
            // selection and the flag and box stay in step.
            check.setClickable(false);
        }

        /**
         * Holders are reused across positions, so bind replaces the contact and resets the check
         * state each time.
         */
        void bind(RecommenderContactInfo contact) {
            this.contact = contact;
            name.setText(contact.name);
            check.setChecked(contact.isSelected);
        }

        @Override
        public void onClick(View v) {
            // The flag on the contact object holds the selection; the box only mirrors it, and a
            // reused row reads the flag back when bound.
            contact.isSelected = !contact.isSelected;
            check.setChecked(contact.isSelected);
            if (listener != null) {
                // The count spans all items, including contacts hidden by the current filter.
                listener.onSelectionChanged(getSelectedCount());
            }
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View itemView) {
            super(itemView);
            // The header layout's root view is itself the TextView, so it is cast directly rather
            // than looked up by id.
            title = (TextView) itemView;
        }
    }
}
