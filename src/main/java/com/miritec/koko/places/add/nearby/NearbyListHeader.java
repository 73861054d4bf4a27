/*
 * Models the section header of the nearby-places list, which shows a suggestions title or a
 * nearby-locations title. It can also show a blank header when hidden. The constructor subscribes
 * to a Boolean observable, and each emitted value updates suggestionsShown. That field is only
 * read in bindHeaderHolder, so a new value appears on screen only at the next bind. The key is
 * fixed, so every instance is equal to every other, and cells build their own keys from it.
 */
package com.miritec.koko.places.add.nearby;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IHeader;

import io.reactivex.Observable;

import java.util.List;

public class NearbyListHeader extends AbstractListItem implements IHeader {
    /**
     * The same fixed key is used by every instance, so any two headers compare equal.
     */
    protected final ListItem.ItemKey identifier = new ListItem.ItemKey("NearbyListHeader", null);
    private boolean suggestionsShown;
    private boolean hidden;

    /**
     * Takes effect only when the header is next bound.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public NearbyListHeader(Observable<Boolean> suggestionsShownObservable) {
        this(suggestionsShownObservable, false);
    }

    public NearbyListHeader(Observable<Boolean> suggestionsShownObservable, boolean hidden) {
        // If the observable emits on subscribe, suggestionsShown is already set before the
        // constructor returns.
        suggestionsShownObservable.subscribe(shown -> setSuggestionsShown(shown));

        this.hidden = hidden;
    }

    /**
     * Declared to throw Exception, matching the RxJava consumer used in the subscription.
     */
    private void setSuggestionsShown(Boolean suggestionsShown) throws Exception {
        this.suggestionsShown = suggestionsShown;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NearbyListHeader) {
            NearbyListHeader target = (NearbyListHeader) obj;
            return getKey().equals(target.getKey());
        }
        return false;
    }

    @Override
    public ListItem.ItemKey getKey() {
        return identifier;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.nearby_list_header;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter flexibleAdapter) {
        return createHeaderHolder(view, flexibleAdapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter flexibleAdapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        // The cast holds because createViewHolder always returns a NearbyListHeaderHolder.
        bindHeaderHolder(flexibleAdapter, (NearbyListHeaderHolder) viewHolder, position, payloads);
    }

    public NearbyListHeaderHolder createHeaderHolder(View view, FlexibleAdapter fa) {
        return new NearbyListHeaderHolder(view, fa);
    }

    public void bindHeaderHolder(FlexibleAdapter adapter, NearbyListHeaderHolder holder, int position, List payloads) {
        if (hidden) {
            // A hidden header keeps its view and only has its text emptied.
            holder.header.setText("");
        } else {
            // For example, after the observable emits true the title is the suggestions string,
            // and after false it is the nearby-locations string.
            if (suggestionsShown) {
                holder.header.setText(R.string.suggestions);
            } else {
                holder.header.setText(R.string.nearby_locations);
            }
        }
    }

    public class NearbyListHeaderHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        @BindView(R2.id.header)
        TextView header;

        public NearbyListHeaderHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }
    }
}
