/*
 * Non-premium carousel: a ViewPager of five fixed crash detection cards with a page indicator,
 * each card also showing a lock text. Taps on any card's lock text flow into one PublishSubject
 * owned by the adapter and exposed through getTextClickedObservable.
 */
package com.miritec.koko.safety.crash_detection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.kokocore.card.CardItem;
import com.miritec.kokocore.card.CardPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;
import java.util.List;

public class CrashDetectionNonPremiumCardsView extends LinearLayout {
    @BindView(R2.id.ec_view_pager)
    ViewPager viewPager;
    @BindView(R2.id.ec_page_indicator)
    CirclePageIndicator pageIndicator;

    NonPremiumCardsAdapter adapter;
    /**
     * Field initializers run before the constructor body, so this list is ready when initViews
     * reads it; cards appear in this order.
     */
    private final List<CardItem> cards = Arrays.asList(
            new CardItem(R2.drawable.ic_cd_card_1, R2.string.cd_card_title_1, R2.string.cd_card_msg_1, 0),
            new CardItem(R2.drawable.ic_cd_card_2, R2.string.cd_card_title_2, R2.string.cd_card_msg_2, 0),
            new CardItem(R2.drawable.ic_cd_card_3, R2.string.cd_card_title_3, R2.string.cd_card_msg_3, 0),
            new CardItem(R2.drawable.ic_cd_card_4, R2.string.cd_card_title_4, R2.string.cd_card_msg_4, 0),
            new CardItem(R2.drawable.ic_cd_card_5, R2.string.cd_card_title_5, R2.string.cd_card_msg_5, 0));

    public CrashDetectionNonPremiumCardsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews inflates into this view, so it runs once from the constructor. Another call
        // would add a second copy of the layout and a new adapter with its own subject.
        initViews();
    }


    public CrashDetectionNonPremiumCardsView(Context context) {
        this(context, null, 0);
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R2.layout.crash_detection_non_premium_card_layout, this);
        ButterKnife.bind(this);

        adapter = new NonPremiumCardsAdapter();
        for (CardItem cardItem: this.cards) {
            adapter.addCard(cardItem);
        }
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current page built, so with five cards at
        // most one is dropped from either end.
        viewPager.setOffscreenPageLimit(3);
        pageIndicator.setViewPager(viewPager);
    }

    public Observable<Boolean> getTextClickedObservable() {
        // Every call returns the same subject. It does not replay, so taps made before a
        // subscriber attaches are lost.
        return adapter.getTextClickSubject();
    }

    class NonPremiumCardsAdapter extends CardPagerAdapter {
        PublishSubject<Boolean> textClickSubject = PublishSubject.create();
        public PublishSubject<Boolean> getTextClickSubject() {
            return textClickSubject;
        }

        public NonPremiumCardsAdapter() {
            super(R2.layout.crash_detection_non_premium_card_view,
                    R2.id.card_view,
                    R2.id.card_image,
                    R2.id.card_title,
                    R2.id.card_text,
                    0);
        }

        @Override
        protected void bindCard(CardItem cardItem, View card, int position) {
            // Runs for each card bound. The card layout must contain lock_text, as the lookup
            // result is used without a null check.
            super.bindCard(cardItem, card, position);
            TextView lockText = card.findViewById(R2.id.lock_text);
            lockText.setOnClickListener(this::onLockTextClicked);
        }

        private void onLockTextClicked(View v) {
            textClickSubject.onNext(true);
        }
    }

}
