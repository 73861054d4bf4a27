/*
 * A list row holding one action button under a BenefitsListHeader, whose taps are pushed as true
 * into a PublishSubject that callers reach through getClickSubject. Its key combines the given id
 * with the header's identifier, and equals and hashCode both go through that key, so rows with the
 * same id under the same header count as the same item. The adapter creates the view holder, which
 * wires the click listener once, and the row's bind step sets nothing.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list;

import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class BenefitsButtonCell extends AbstractListItemWithModel<BenefitsButtonCell.BenefitViewHolder, BenefitsListHeader> {
    private final ListItem.ItemKey identifier;
    /**
     * Hot subject with no replay, so a subscriber only sees taps made after it subscribes.
     */
    private PublishSubject<Boolean> clickSubject;

    public BenefitsButtonCell(ListItemWrapper<BenefitsListHeader> header, String id) {
        super(header.getItem());
        this.identifier = new ListItem.ItemKey(id, header.getItem().getKey().getIdentifier());
        this.clickSubject = PublishSubject.create();
    }

    @Override
    public BenefitViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new BenefitViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BenefitViewHolder holder, int position, List payloads) {

    }

    /**
     * Exposed as an Observable so callers can subscribe but cannot emit.
     */
    public Observable<Boolean> getClickSubject() {
        return this.clickSubject;
    }


    @Override
    public ListItem.ItemKey getKey() {
        return this.identifier;
    }

    public class BenefitViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        @BindView(R2.id.btn_action)
        Button button;

        public BenefitViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Emits from the holder's listener, so every holder built for this cell feeds
                    // the same subject.
                    clickSubject.onNext(true);
                }
            });
        }
    }

    @Override
    public int hashCode() {
        return identifier != null ? identifier.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BenefitsButtonCell) {
            BenefitsButtonCell info = (BenefitsButtonCell) o;
            return this.identifier.equals(info.getKey());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R2.layout.center_button_cell;
    }
}
