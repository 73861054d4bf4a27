/*
 * Premium carousel: the same five crash detection cards as the non-premium view, in a ViewPager
 * with a page indicator. It uses the safety carousel card layout and exposes no click stream.
 */
package com.miritec.koko.safety.crash_detection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.kokocore.card.CardItem;
import com.miritec.kokocore.card.CardPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;
import java.util.List;

public class CrashDetectionPremiumCardsView extends LinearLayout {
    @BindView(R2.id.ec_view_pager)
    ViewPager viewPager;
    @BindView(R2.id.ec_page_indicator)
    CirclePageIndicator pageIndicator;

    PremiumCardsAdapter adapter;
    /**
     * Field initializers run before the constructor body, so this list is filled when initViews
     * reads it.
     */
    private final List<CardItem> cards = Arrays.asList(
            new CardItem(R2.drawable.ic_cd_card_1, R2.string.cd_card_title_1, R2.string.cd_card_msg_1, 0),
            new CardItem(R2.drawable.ic_cd_card_2, R2.string.cd_card_title_2, R2.string.cd_card_msg_2, 0),
            new CardItem(R2.drawable.ic_cd_card_3, R2.string.cd_card_title_3, R2.string.cd_card_msg_3, 0),
            new CardItem(R2.drawable.ic_cd_card_4, R2.string.cd_card_title_4, R2.string.cd_card_msg_4, 0),
            new CardItem(R2.drawable.ic_cd_card_5, R2.string.cd_card_title_5, R2.string.cd_card_msg_5, 0));

    public CrashDetectionPremiumCardsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called once here. initViews inflates into this view, so a second call would add another
        // copy of the layout.
        initViews();
    }

    public CrashDetectionPremiumCardsView(Context context) {
        this(context, null, 0);
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R2.layout.crash_detection_premium_card_layout, this);
        ButterKnife.bind(this);

        adapter = new PremiumCardsAdapter();
        for (CardItem cardItem: cards) {
            adapter.addCard(cardItem);
        }
        viewPager.setAdapter(adapter);
        // Up to three pages on each side of the current card stay built, so with five cards at
        // most one end card is released.
        viewPager.setOffscreenPageLimit(3);
        pageIndicator.setViewPager(viewPager);
    }

    class PremiumCardsAdapter extends CardPagerAdapter {
        /**
         * Only the layout differs from the non-premium adapter. bindCard is not overridden, so
         * cards get no lock-text listener.
         */
        public PremiumCardsAdapter() {
            super(R2.layout.safety_carousel_card_view,
                    R2.id.card_view,
                    R2.id.card_image,
                    R2.id.card_title,
                    R2.id.card_text,
                    0);
        }
    }

}
