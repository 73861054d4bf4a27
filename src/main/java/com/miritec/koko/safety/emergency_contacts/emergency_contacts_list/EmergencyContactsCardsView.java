/*
 * Custom ConstraintLayout that, the first time it attaches to a window, inflates its layout, binds
 * the carousel through ButterKnife and fills it with one card per index of the parallel icon,
 * title and message resource arrays. The cards list also acts as the guard: once it is filled,
 * later attaches skip all of this.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.kokocore.card.CardCarouselLayout;
import com.miritec.kokocore.card.CardItem;
import com.miritec.kokocore.card.CardPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class EmergencyContactsCardsView extends ConstraintLayout{
    EmergencyContactsCardsAdapter adapter;
    @BindView(R2.id.ec_carousel)
    CardCarouselLayout ecCarousel;
    private final List<CardItem> cards = new ArrayList<>();
    /**
     * The three arrays are parallel by index. initCards loops over iconIds' length, so titleIds
     * and messageIds must be at least as long or the loop throws ArrayIndexOutOfBoundsException.
     */
    protected final int[] titleIds = {R.string.ec_card_title_1, R.string.ec_card_title_2, R.string.ec_card_title_3, R.string.ec_card_title_4};
    protected final int[] messageIds = {R.string.ec_card_msg_1, R.string.ec_card_msg_2, R.string.ec_card_msg_3, R.string.ec_card_msg_4};
    protected final int[] iconIds = {R.drawable.ic_ec_card_1, R.drawable.ic_ec_card_2, R.drawable.ic_ec_card_3, R.drawable.ic_ec_card_4};
    public EmergencyContactsCardsView(Context context) {
        super(context, null, 0);
    }

    public EmergencyContactsCardsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

    }

    public EmergencyContactsCardsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach; the empty-list check in initCards turns repeat attaches into
        // no-ops.
        initCards();
    }


    public void initCards() {
        // Inflating adds children to this view, so without this check each reattach would stack
        // another copy of the layout.
        if (cards.size() == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.emergency_contacts_card_layout, this);
            // Binding has to follow inflation, because ec_carousel only exists after the inflate
            // call.
            ButterKnife.bind(this);
            for (int idx = 0; idx < iconIds.length; ++idx) {
                // Every card passes 0 as the last argument; with four entries per array, this
                // yields four cards.
                CardItem cardContent = new CardItem(iconIds[idx], titleIds[idx], messageIds[idx], 0);
                cards.add(cardContent);
            }
            // A new adapter receives the cards in list order before it is set on the carousel.
            adapter = new EmergencyContactsCardsAdapter();
            for (CardItem card : cards) {
                adapter.addCard(card);
            }
            ecCarousel.setAdapter(adapter);
            // Only the bottom page indicator is shown; the top one is hidden.
            ecCarousel.setPageIndicatorBottomVisible(true);
            ecCarousel.setPageIndicatorTopVisible(false);
        }
    }

    class EmergencyContactsCardsAdapter extends CardPagerAdapter {
        public EmergencyContactsCardsAdapter()
        {
          // Gives CardPagerAdapter the card layout and the view ids for the card, image, title and
          // text, plus 0 as the last argument.
          super( R.layout.safety_carousel_card_view,  R.id.card_view,  R.id.card_image,  R.id.card_title,  R.id.card_text, 0);
        }
    }
}
