/*
 * Crash detection list view that adds a toolbar and a carousel slot on top of the base list view.
 * showCarousel swaps the slot's contents for premium or non-premium cards, and
 * showConditionsDialog opens the conditions dialog.
 */
package com.miritec.koko.safety.crash_detection;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.safety.CrashDetectionConditionsDialog;

import io.reactivex.Observable;

public class CrashDetectionListView extends BaseListView implements CrashDetectionComponent2 {
    @BindView(R2.id.crime_detection_carousel_view)
    FrameLayout carouselView;

    public CrashDetectionListView(Context context) {
        super(context);
    }

    public CrashDetectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrashDetectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        // Runs on each attach, setting the toolbar title and the status-bar margin again.
        super.onAttachedToWindow();
        setupToolbar(R2.string.crash_detection_title);
        ViewUtils.addStatusBarMargin(this);
    }

    public void showConditionsDialog() {
        new CrashDetectionConditionsDialog(getContext()).
                sendActionFromView(R2.anim.slide_bottom_up);
    }

    public Observable<Boolean> showCarousel(boolean isPremium) {
        Observable<Boolean> textClicked = null;
        // Old cards are removed first, so repeated calls replace the carousel instead of stacking
        // views.
        carouselView.removeAllViews();
        if (isPremium) {
            carouselView.addView(new CrashDetectionPremiumCardsView(getContext()));
        } else {
            CrashDetectionNonPremiumCardsView nonPremiumCardsView = new CrashDetectionNonPremiumCardsView(getContext());
            carouselView.addView(nonPremiumCardsView);
            textClicked = nonPremiumCardsView.getTextClickedObservable();
        }
        // Null for premium users, so callers must check before subscribing; for others it carries
        // the lock-text taps.
        return textClicked;
    }
}
