/*
 * One row in the suggestion list: it shows a circle name next to a tinted plus icon. Its identity
 * is an ItemKey built from the suggested name and the header's key identifier, and both equals and
 * hashCode use that key. Two cells with the same name under the same header therefore compare
 * equal. The adapter calls the general createViewHolder and bindViewHolder; these delegate to
 * typed overloads that build a CircleNameSuggestionViewHolder and fill its bound cell.
 */
package com.miritec.koko.circlecreate.suggestion;

import android.graphics.PorterDuff;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem.ItemKey;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_ui.cells.LeftImageListCell;
import com.miritec.koko.circlecreate.CircleCreateHeader;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class CircleNameSuggestionCell extends AbstractListItemWithModel {

    private final ItemKey viewModel;
    private String suggestedName;

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The cast throws ClassCastException if the adapter passes a holder that this cell did not
        // create.
        bindViewHolder(adapter, (CircleNameSuggestionCell.CircleNameSuggestionViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return newViewHolder(view,adapter);
    }

    @Override
    public ItemKey getKey() {
        return viewModel;
    }

    public CircleNameSuggestionCell(ListItemWrapper<CircleCreateHeader> headerWrapper, String suggestedName) {
        super(headerWrapper.getItem());
        // The key pairs the shown name with the header's identifier, so a name n under header
        // identifier h gets the key (n, h), and the same name under another header gets a
        // different key.
        this.viewModel = new ItemKey(suggestedName,headerWrapper.getItem().getKey().getIdentifier());
        this.suggestedName = suggestedName;
    }

    @Override
    public int hashCode() {
        // Hashes the same key that equals compares, so equal cells land in the same hash bucket.
        return (viewModel != null ? viewModel.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof CircleNameSuggestionCell) {
            CircleNameSuggestionCell item = (CircleNameSuggestionCell)obj;
            // Only the keys are compared; since the key contains the name, cells that differ in
            // name never compare equal.
            return viewModel.equals(item.getKey());
        }
        else {
            return false;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.left_image_left_cell_view_holder;
    }

    public CircleNameSuggestionViewHolder newViewHolder(View view, FlexibleAdapter adapter) {
        return new CircleNameSuggestionViewHolder(view, adapter);
    }

    public void bindViewHolder(FlexibleAdapter adapter, CircleNameSuggestionViewHolder holder, int position, List payloads) {
        // Text, tint and icon are set on every bind, so a recycled holder never keeps a previous
        // row's content.
        holder.circleNameSuggestionCell.setText(suggestedName);
        holder.circleNameSuggestionCell.setImageTint(holder.accentColor, PorterDuff.Mode.SRC_IN);
        holder.circleNameSuggestionCell.setImageResource(R.drawable.ic_plus);
    }

    public static class CircleNameSuggestionViewHolder extends FlexibleViewHolder {

        /**
         * Read once per holder at construction and reused on each bind.
         */
        int accentColor;

        @BindView(R.id.left_image_list_cell_view)
        LeftImageListCell circleNameSuggestionCell;

        public CircleNameSuggestionViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            accentColor = view.getContext().getResources().getColor(R.color.grape_500);
            // Fills circleNameSuggestionCell through the view binding; bindViewHolder relies on
            // this having run, or the field stays null.
            ButterKnife.bind(this, view);
        }
    };
}
