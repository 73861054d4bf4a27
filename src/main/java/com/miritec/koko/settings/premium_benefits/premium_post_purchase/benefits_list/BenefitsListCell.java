/*
 * A list row that shows one benefit as an icon and a name, both given as resource ids and applied
 * each time the row is bound. Like the button row, its key joins the given id with the parent
 * header's identifier. Equals and hashCode use only that key, so two cells with the same id under
 * the same header are equal even if their icon or name differ.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class BenefitsListCell extends AbstractListItemWithModel<BenefitsListCell.BenefitViewHolder, BenefitsListHeader> {
    private final ListItem.ItemKey identifier;
    private final int nameResId;
    private final int iconResId;

    public BenefitsListCell(ListItemWrapper<BenefitsListHeader> header, String id, int nameResId, int iconResId) {
        super(header.getItem());
        this.identifier = new ListItem.ItemKey(id, header.getItem().getKey().getIdentifier());
        this.nameResId = nameResId;
        this.iconResId = iconResId;
    }

    @Override
    public BenefitViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new BenefitViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BenefitViewHolder holder, int position, List payloads) {
        // Applied on every bind, because a recycled holder may still show a previous row's icon
        // and text.
        holder.icon.setImageResource(this.iconResId);
        holder.name.setText(this.nameResId);
    }

    @Override
    public ListItem.ItemKey getKey() {
        return this.identifier;
    }

    public class BenefitViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        @BindView(R2.id.benefits_icon)
        ImageView icon;
        @BindView(R2.id.benefits_name)
        TextView name;

        public BenefitViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Returns zero only if the key is null; the constructor always sets one, so in practice this
     * is the key's hash.
     */
    @Override
    public int hashCode() {
        return identifier != null ? identifier.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BenefitsListCell) {
            BenefitsListCell info = (BenefitsListCell) o;
            return this.identifier.equals(info.getKey());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R2.layout.benefits_list_cell;
    }

}
