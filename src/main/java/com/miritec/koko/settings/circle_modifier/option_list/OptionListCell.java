/*
 * Represents one option row in a circle settings list, shown as a BasicCell whose middle text
 * comes from a string resource. The presenter builds each cell from its section's header wrapper.
 * FlexibleAdapter calls createViewHolder and then bindViewHolder, which forward to createHolder
 * and bindHolder. Row identity rests on a key made of the option text and the header title.
 */
package com.miritec.koko.settings.circle_modifier.option_list;

import com.miritec.koko.R;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.kokocore.basic_cell.BasicCell;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class OptionListCell extends AbstractListItemWithModel {

    /**
     * Row key that equals and hashCode depend on alone, so two cells with the same text under the
     * same header title count as the same item.
     */
    private final ListItem.ItemKey cellModel;
    private final int middleTextRes;

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The cast assumes the adapter only passes holders made by createHolder; any other holder
        // type throws ClassCastException.
        bindHolder(adapter, (OptionViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View v, FlexibleAdapter adapter) {
        return createHolder(v, adapter);
    }

    @Override
    public ListItem.ItemKey getKey() {
        return cellModel;
    }

    public OptionListCell(ListItemWrapper<OptionListHeader> data, String text, int middleTextRes) {
        super(data.getItem());
        this.cellModel = new ListItem.ItemKey(text, data.getTitle());
        this.middleTextRes = middleTextRes;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof OptionListCell) {
            OptionListCell item = (OptionListCell) o;
            return this.cellModel.equals(item.getKey());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return cellModel != null ? cellModel.hashCode() : 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.circle_option_view_holder;
    }

    public OptionViewHolder createHolder(View v, FlexibleAdapter adapter) {
        return new OptionViewHolder(v, adapter);
    }

    public void bindHolder(FlexibleAdapter adapter, OptionViewHolder holder, int position, List payloads) {
        // Only the middle text is set, from the resource id given at construction; position and
        // payloads are ignored.
        holder.circleOptionCell.setMiddleText(middleTextRes);
    }

    public static class OptionViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(R.id.circle_option_cell_view)
        BasicCell circleOptionCell;

        public OptionViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }
    }
}
