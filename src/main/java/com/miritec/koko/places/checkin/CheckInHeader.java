/*
 * Defines the header row of the check-in list for a FlexibleAdapter. With no suggestion text it
 * shows the nearby-locations title and an attribution line; with text it shows the suggestions
 * title and hides the attribution. The text comes from an Observable given to observeSuggestions,
 * and its latest value is stored and only read at the next bind. The adapter callbacks forward to
 * createHolder, bindHolder and unbindHolder, and unbinding disposes the text subscription.
 */
package com.miritec.koko.places.checkin;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.kokocore.utils.DisposableUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class CheckInHeader extends AbstractListItem<CheckInHeader.CheckInHeaderViewHolder>
        implements IHeader<CheckInHeader.CheckInHeaderViewHolder> {
    /**
     * Every CheckInHeader builds its key from the same class name and a null second part, so all
     * instances carry keys made from identical arguments.
     */
    protected final ListItem.ItemKey screenMeta = new ListItem.ItemKey(getClass().getCanonicalName(), null);
    private Disposable subscription;
    private String suggestionText;

    @Override
    public int getLayoutRes() {
        return R.layout.name_suggestion_header;
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, CheckInHeaderViewHolder holder, int position) {
        unbindHolder(adapter, holder, position);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, CheckInHeaderViewHolder holder, int position, List payloads) {
        bindHolder(adapter, holder, position, payloads);
    }

    @Override
    public CheckInHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
      return createHolder(view, adapter);
    }

    @Override
    public ListItem.ItemKey getKey() {
        return this.screenMeta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CheckInHeader)) {
            return false;
        } else {
            CheckInHeader otherSuggestion = (CheckInHeader)o;
            // Equality goes by key alone; neither the stored suggestion text nor the subscription
            // is compared.
            return this.getKey().equals(otherSuggestion.getKey());
        }
    }


    public CheckInHeaderViewHolder createHolder(View view, FlexibleAdapter adapter) {
        return new CheckInHeaderViewHolder(view, adapter);
    }

    public void bindHolder(FlexibleAdapter adapter, CheckInHeaderViewHolder holder, int position, List payloads) {
        // TextUtils.isEmpty treats null and "" alike, so before any search term arrives the
        // nearby-locations form is shown.
        if (TextUtils.isEmpty(suggestionText)) {
            holder.header.setText(R.string.nearby_locations);
            holder.attribution.setVisibility(View.VISIBLE);
        } else {
            holder.header.setText(R.string.suggestions);
            holder.attribution.setVisibility(View.GONE);
        }
    }

    public void unbindHolder(FlexibleAdapter adapter, CheckInHeaderViewHolder holder, int position) {
        super.unbindViewHolder(adapter, holder, position);
        // Unbinding ends the search-term subscription, so after this the header keeps its last
        // stored text until observeSuggestions is called again.
        DisposableUtils.disposeQuietly(subscription);
    }

    public void observeSuggestions(Observable<String> searchTerm) {
        // The earlier subscription is disposed first, so repeated calls never leave two sources
        // writing the text.
        DisposableUtils.disposeQuietly(subscription);
        // Only new values are handled. Storing the text requests no rebind, so the header changes
        // only at its next bind.
        subscription = searchTerm.subscribe(CheckInHeader.this::setSuggestionText);
    }

    private void setSuggestionText(String suggestionText) throws Exception {
        this.suggestionText = suggestionText;
    }

    /**
     * Holds the two TextViews; ButterKnife.bind fills them through the matching ViewBinding class.
     */
    static class CheckInHeaderViewHolder extends FlexibleViewHolder {

        @BindView(R.id.header)
        TextView header;

        @BindView(R.id.attribution)
        TextView attribution;

        CheckInHeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }
    }

}
