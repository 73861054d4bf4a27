/*
 * A section header row whose type decides what it shows: a text for the plan-includes or
 * plan-does-not-include sections, or a zero-height row for EMAIL_SUPPORT. Its key is built from
 * the class's canonical name plus the type name, with no parent, so all headers of one type share
 * a key and compare equal. The holder records the container's inflated height once. Every bind
 * restores that height before applying the type, so a recycled holder that was collapsed for one
 * header grows back for another.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class BenefitsListHeader extends AbstractListItem<BenefitsListHeader.BenefitsListHeaderHolder> implements eu.davidea.flexibleadapter.items.IHeader<BenefitsListHeader.BenefitsListHeaderHolder> {
    protected final ListItem.ItemKey identifier;
    protected final BenefitsListHeaderType headerType;

    public BenefitsListHeader(BenefitsListHeaderType type) {
        // For example, a PLAN_INCLUDES header gets the canonical class name followed by
        // PLAN_INCLUDES as its identifier; a subclass would put its own canonical name in front.
        this.identifier = new ListItem.ItemKey(getClass().getCanonicalName() + type.name(), null);
        this.headerType = type;
    }

    public enum BenefitsListHeaderType { EMAIL_SUPPORT, PLAN_INCLUDES, PLAN_DOES_NOT_INCLUDE }

    @Override
    public BenefitsListHeaderHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new BenefitsListHeaderHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BenefitsListHeaderHolder holder, int position, List payloads) {
        holder.setHeaderType(this.headerType);
    }

    @Override
    public ListItem.ItemKey getKey() {
        return this.identifier;
    }

    public class BenefitsListHeaderHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(R2.id.list_header_text_view)
        TextView textView;
        @BindView(R2.id.container)
        ConstraintLayout container;
        private final int expandedHeight;

        public BenefitsListHeaderHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
            // Read once at construction, before any bind can set the height to zero, so it holds
            // the layout's own height.
            expandedHeight = container.getLayoutParams().height;
        }

        public void setHeaderType(BenefitsListHeaderType type) {
            // EMAIL_SUPPORT leaves the text untouched and only collapses the row. The other types
            // keep the row's inflated height and set the text.
            RecyclerView.LayoutParams restoredParams = (RecyclerView.LayoutParams) container.getLayoutParams();
            restoredParams.height = expandedHeight;
            container.setLayoutParams(restoredParams);
            switch (type) {
                case EMAIL_SUPPORT:
                    // Collapse the header to zero height
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) container.getLayoutParams();
                    layoutParams.height = 0;
                    container.setLayoutParams(layoutParams);
                    break;
                case PLAN_INCLUDES:
                    textView.setText(R2.string.your_plan_includes);
                    break;
                case PLAN_DOES_NOT_INCLUDE:
                    textView.setText(R2.string.your_plan_does_not_include);
                    break;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BenefitsListHeader) {
            BenefitsListHeader info = (BenefitsListHeader) o;
            return this.getKey().equals(info.getKey());
        }
        return false;
    }

    /**
     * The inflated layout must contain both views bound above, or holder construction fails.
     */
    @Override
    public int getLayoutRes() {
        return R2.layout.list_header_view;
    }
}
