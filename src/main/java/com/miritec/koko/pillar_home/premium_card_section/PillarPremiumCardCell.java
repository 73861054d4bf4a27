/*
 * Defines a selectable list cell for a premium upsell card, with a header text, a secondary text
 * and up to two buttons. Equality rests on a key built from the class name and the header title.
 * Clicks on the primary button reach subscribers of getClickEvents. The view holder sets texts
 * only for positive resource ids and shows each button only when it has a label.
 */
package com.miritec.koko.pillar_home.premium_card_section;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ListItem.ItemKey;
import com.miritec.koko.pillar_home.profile_list_section.ProfileListHeader;
import com.miritec.utils360.StringUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

public class PillarPremiumCardCell extends AbstractListItemWithModel {

    private final ItemKey identifier;
    private int headerTextRes;
    private int secondaryTextRes;
    private String primaryButtonText;
    private int secondaryButtonTextRes;
    private View.OnClickListener clickListener;
    /**
     * Cold observable: nothing is wired to the button until it is subscribed.
     */
    private Observable<Boolean> clickEvents;

    public PillarPremiumCardCell(ListItemWrapper<ProfileListHeader> header, int headerTextRes, int secondaryTextRes, String primaryButtonText,
            int secondaryButtonTextRes) {
        super(header.getItem());
        setSelectable(true);
        // The key combines the class name with the header title, so two cards under the same title
        // compare equal whatever their texts.
        identifier = new ItemKey(getClass().getCanonicalName(), header.getTitle());
        this.headerTextRes = headerTextRes;
        this.secondaryTextRes = secondaryTextRes;
        this.primaryButtonText = primaryButtonText;
        this.secondaryButtonTextRes = secondaryButtonTextRes;

        // clickListener is assigned only when clickEvents is subscribed, and each new subscription
        // replaces it, so only the latest subscriber receives clicks. Subscribe before the cell is
        // bound, or bind passes a null listener to the primary button. The emitter never
        // completes.
        clickEvents = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        emitter.onNext(true);
                    }
                };

            }
        });
    }

    @Override
    public boolean equals(Object o) {
        // Compares keys only, so texts and listeners do not affect equality.
        if (o instanceof PillarPremiumCardCell) {
            PillarPremiumCardCell other = (PillarPremiumCardCell) o;
            return identifier.equals(other.getKey());
        } else {
            return false;
        }
    }

    @Override
    public ItemKey getKey() {
        return identifier;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.pillar_premium_card_view;
    }

    @Override
    public PremiumUpsellViewHolder createViewHolder(final View v, final FlexibleAdapter adapter) {
        return new PremiumUpsellViewHolder(v, adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final RecyclerView.ViewHolder holder, final int position,
            final List payloads) {
        // Narrows the raw holder to PremiumUpsellViewHolder; a holder of another type throws
        // ClassCastException.
        bindViewHolder(adapter, (PremiumUpsellViewHolder) holder, position, payloads);
    }

    public void bindViewHolder(final FlexibleAdapter adapter, final PremiumUpsellViewHolder holder, final int position,
            final List payloads) {
        holder.bind(headerTextRes, secondaryTextRes, primaryButtonText, secondaryButtonTextRes, clickListener);
    }

    public Observable<Boolean> getClickEvents() {
        return clickEvents;
    }

    public class PremiumUpsellViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        @BindView(R.id.header_text)
        TextView headerText;

        @BindView(R.id.secondary_text)
        TextView secondaryText;

        @BindView(R.id.btn_primary)
        Button primaryBtn;

        @BindView(R.id.btn_secondary)
        Button secondaryBtn;

        public PremiumUpsellViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        public void bind(int headerTextRes,
                         int secondaryTextRes,
                         String primaryButtonText,
                         int secondaryButtonTextRes, View.OnClickListener clickListener) {

            // A resource id of 0 or below leaves the text as it was, which for a recycled holder
            // is the text from its previous bind.
            if (headerTextRes > 0) {
                headerText.setText(headerTextRes);
            }

            if (secondaryTextRes > 0) {
                secondaryText.setText(secondaryTextRes);
            }

            // The primary button is shown only for a non-empty label. The click listener is
            // attached only in that case.
            if (!StringUtils.isEmpty(primaryButtonText)) {
                primaryBtn.setVisibility(View.VISIBLE);
                primaryBtn.setText(primaryButtonText);
                primaryBtn.setOnClickListener(clickListener);
            } else {
                primaryBtn.setVisibility(View.GONE);
            }

            // A secondary label resource of 0, as the premium card section passes, hides the
            // secondary button.
            if (secondaryButtonTextRes > 0) {
                secondaryBtn.setVisibility(View.VISIBLE);
                secondaryBtn.setText(secondaryButtonTextRes);
            } else {
                secondaryBtn.setVisibility(View.GONE);
            }
        }
    }
}
