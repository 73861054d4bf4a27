/*
 * Full-screen premium offering view: a pager of feature cards with a page counter, a price
 * switcher, circle member avatars and a free-trial button, all fed by PremiumScreenPresenter.
 * Attaching to a window attaches the presenter and may switch to a compact layout, and detaching
 * detaches it. Paging by the user is reported to the presenter, while pager moves requested
 * through setPagerPosition are not. Saved instance state wraps the presenter's own state so it can
 * be handed back on restore. The presenter must be set before the view is attached or any page is
 * selected.
 */
package com.miritec.koko.settings.premium_benefits.premium_screen;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.safety.CrashDetectionConditionsDialog;
import com.miritec.kokocore.card.CardItem;
import com.miritec.kokocore.card.CardPagerAdapter;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.HorizontalGroupAvatarView;
import com.miritec.kokocore.utils.PremiumUpsellPriceSwitcher;
import com.miritec.utils360.StringUtils;

import io.reactivex.Observable;

import java.util.List;
import java.util.Locale;

public class PremiumScreenView extends ConstraintLayout
        implements PremiumScreenView2 {

    @BindView(R.id.premium_offering_view_pager)
    ViewPager viewPager;
    @BindView(R.id.premium_screen_title)
    TextView title;
    @BindView(R.id.premium_screen_subtitle)
    TextView subtitle;
    @BindView(R.id.premium_screen_page_indicator)
    TextView pageIndicator;
    @BindView(R.id.start_free_trial)
    Button startFreeTrialBtn;

    @BindView(R.id.premium_screen_gradient_background)
    View premiumScreenGradientBackground;
    @BindView(R.id.premium_screen_icon)
    ImageView premiumScreenIcon;
    @BindView(R.id.toolbar_icon)
    ImageView toolbarIcon;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.premium_screen_carousel_aligner)
    Space premiumScreenCarouselAligner;

    @BindView(R.id.avatar_view_label)
    TextView includesCircleMembers;
    @BindView(R.id.horizontal_group_avatar_view)
    HorizontalGroupAvatarView avatarView;
    @BindView(R.id.price_switcher)
    PremiumUpsellPriceSwitcher priceSwitcher;

    /**
     * Card count shown as the denominator of the page counter. It is zero until setCardModels
     * runs.
     */
    private int pageCount;
    PremiumCardAdapter cardAdapter;
    PremiumScreenPresenter presenter;
    /**
     * Built once in the constructor from the free-trial button's clicks and returned as is on
     * every request.
     */
    private Observable<Object> freeTrialObservable;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            // Pager positions are zero-based, so selecting position 2 of 5 cards shows "3/5".
            pageIndicator.setText(
                    String.format(Locale.getDefault(), "%d/%d", position + 1, pageCount));
            // Reaches the presenter directly, so a page change before setPresenter would throw
            // NullPointerException.
            notifyPageChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Set once applyCompactLayout picks the short-screen layout. Nothing in this class resets it,
     * so it stays true for the view's life.
     */
    private boolean collapsed;

    public void setPresenter(PremiumScreenPresenter presenter) {
        this.presenter = presenter;
    }

    public PremiumScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation and binding must come first, because the click stream and pager listener below
        // need the bound views.
        inflate(context, R.layout.widget_premium_screen, this);
        ButterKnife.bind(this);
        freeTrialObservable = com.jakewharton.rxbinding2.view.RxView.clicks(startFreeTrialBtn);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    public PremiumScreenView(Context context) {
        this(context, null);
    }

    public PremiumScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void notifyPageChanged() {
        presenter.onPageChanged();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setPresenter must have been called before the view reaches a window, or this throws
        // NullPointerException.
        presenter.attachView(this);
        // The hosting context must resolve to a BaseActivity, or this cast fails.
        BaseActivity baseActivity = (BaseActivity) ViewUtils.getActivity(getContext());

        setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.white));
        applyCompactLayout(baseActivity);

        toolbarIcon.setOnClickListener(
                v -> onBackClicked(baseActivity, v));
    }

    private static void onBackClicked(BaseActivity baseActivity, View v) {
        baseActivity.onBackPressed();
    }

    private void applyCompactLayout(BaseActivity baseActivity) {
        // Screens 640dp tall or less get the compact layout: a 640dp screen collapses, while a
        // 641dp one keeps the icon, title and subtitle. Collapsing hides those three views and
        // shrinks the gradient background and the carousel spacer to their collapsed dimension
        // heights.
        if (baseActivity.getResources().getConfiguration().screenHeightDp <= 640) {
            collapsed = true;
            premiumScreenIcon.setVisibility(GONE);
            title.setVisibility(GONE);
            subtitle.setVisibility(GONE);
            ConstraintLayout.LayoutParams layoutParamsBackground =
                    (ConstraintLayout.LayoutParams) premiumScreenGradientBackground.getLayoutParams();
            layoutParamsBackground.height = baseActivity.getResources()
                    .getDimensionPixelSize(R.dimen.premium_screen_gradient_background_collapsed_height);
            premiumScreenGradientBackground.setLayoutParams(layoutParamsBackground);

            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) premiumScreenCarouselAligner.getLayoutParams();
            layoutParams.height = baseActivity.getResources()
                    .getDimensionPixelSize(R.dimen.premium_screen_carousel_aligner_collapsed_height);
            premiumScreenCarouselAligner.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void addChild(MvpView mvpView) {
        View view = mvpView.getView();
        view.setLayoutParams(new CoordinatorLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(view);
    }

    @Override
    public void removeChild(MvpView mvpView) {
        removeView(mvpView.getView());
    }

    @Override
    public void refresh() {
        // Removes every child, the inflated screen layout included, not just views added by
        // addChild.
        removeAllViews();
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        ConductorUtils.popScreenFromView(viewState, this);
    }

    @Override
    public void setCardModels(List<CardItem> cardItems) {
        // A new adapter replaces the old one on every call, so the list given must be the full set
        // of cards, in order.
        cardAdapter = new PremiumCardAdapter();
        for (CardItem cardItem : cardItems) {
            cardAdapter.addCard(cardItem);
        }
        viewPager.setAdapter(cardAdapter);
        // Keeps up to three pages on each side of the current one alive instead of rebuilding them
        // when swiped.
        viewPager.setOffscreenPageLimit(3);
        pageCount = cardItems.size();
        // The counter resets to page 1, so 4 cards read "1/4" and an empty list reads "1/0".
        pageIndicator.setText(String.format(Locale.getDefault(), "%d/%d", 1, pageCount));
    }

    @Override
    public void setPagerPosition(int position) {
        // Listeners are removed first so setCurrentItem does not fire onPageSelected, which would
        // report a page change to the presenter; the counter is then set by hand. This clears
        // every page change listener on the pager, not only this view's, and only
        // pageChangeListener is added back.
        viewPager.clearOnPageChangeListeners();
        viewPager.setCurrentItem(position);
        pageIndicator.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, pageCount));
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void setAvatars(List<AvatarBitmapBuilder.AvatarBitmapInfo> avatarBitmapInfoList) {
        avatarView.setAvatars(avatarBitmapInfoList);
    }

    @Override
    public void setCircleName(@NonNull String circleName) {
        includesCircleMembers.setText(getContext().getResources()
                .getString(R.string.includes_circle_name, circleName));
    }

    @Override
    public void setPriceSwitcher(@NonNull PremiumUpsellPriceSwitcher.PriceInfo priceInfo, boolean isUpsellSelected) {
        priceSwitcher.setPriceInfo(priceInfo);
        // The switcher receives the inverse of the isUpsellSelected flag.
        priceSwitcher.setSide(!isUpsellSelected);
    }

    @Override
    public boolean isUpsellVisible() {
        return priceSwitcher.isLeftSelected();
    }

    @Override
    public void setCarouselState(int titleRes, int subtitleRes, int iconRes) {
        // In the compact layout the icon, title and subtitle views are hidden. Only the title is
        // shown, in the toolbar, and the subtitle and icon are ignored.
        if (collapsed) {
            toolbarTitle.setText(titleRes);
        } else {
            title.setText(titleRes);
            subtitle.setText(subtitleRes);
            premiumScreenIcon.setImageResource(iconRes);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The presenter's part may be null when it has no router, and RibSavedState writes it as a
        // nullable parcelable.
        return new RibSavedState(superState, presenter.createSavedState());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state must be the RibSavedState saved above, or this cast throws ClassCastException.
        // Presenter state is restored before the superclass gets its own state back.
        RibSavedState savedState = (RibSavedState) state;
        presenter.restoreState(savedState);
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    @Override
    public void dismiss() {
        // Pops whatever controller is on top of the Conductor router that hosts this view.
        ConductorUtils.findRouter(this).popCurrentController();
    }

    @NonNull
    @Override
    public Observable<Object> getFreeTrialButtonObservable() {
        return freeTrialObservable;
    }

    private void setLinkText(TextView textView, @StringRes int text) {
        // The string resource must carry markup so that getText returns a SpannedString; a plain
        // string would fail this cast.
        SpannedString s = (SpannedString) getContext().getText(text);
        Annotation[] annotations = s.getSpans(0, s.length(), Annotation.class);

        // SpannedString is immutable, so spans are added to a SpannableString copy. Each
        // annotation with key link and value crash_detection gets a CrashDetectionSpan over the
        // same range, and other annotations are left as they are.
        SpannableString spannableString = new SpannableString(s);
        for (Annotation annotation : annotations) {
            if (annotation.getKey().equals("link") && annotation.getValue().equals("crash_detection")) {
                spannableString.setSpan(new CrashDetectionSpan(), s.getSpanStart(annotation),
                        s.getSpanEnd(annotation), 0);
            }
        }
        textView.setText(spannableString);
        // LinkMovementMethod is what makes the clickable span respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void showCrashDetectionDialog() {
        new CrashDetectionConditionsDialog(getContext()).sendActionFromView(R.anim.slide_bottom_up);
    }

    @Override
    public View getView() {
        return this;
    }

    class CrashDetectionSpan extends ClickableSpan {
        int linkColor;

        public CrashDetectionSpan() {
            // The color is resolved once, when the span is made. updateDrawState below paints the
            // link in it without an underline.
            linkColor = getResources().getColor(R.color.grey_400);
        }

        @Override
        public void onClick(View widget) {
            showCrashDetectionDialog();
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // set to false to remove underline
            ds.setColor(linkColor);
        }
    }

    class PremiumCardAdapter extends CardPagerAdapter {
        public PremiumCardAdapter() {
            // Binds cards to the carousel_premium_feature layout and finds the image, title and
            // text views by these ids.
            super(R.layout.carousel_premium_feature, R.id.card_view, R.id.premium_carousel_image,
                    R.id.premium_carousel_title, R.id.premium_carousel_text, -1);
        }

        @Override
        protected void bindCard(CardItem cardItem, View view, int position) {
            ImageView imageView = (ImageView) view.findViewById(getImageViewId());
            TextView titleView = (TextView) view.findViewById(getTitleViewId());
            TextView bodyView = (TextView) view.findViewById(getBodyViewId());

            // A resource id of zero or less means the card has no image, and the view is hidden.
            // Titles follow the same rule.
            if (cardItem.getImageResId() > 0) {
                imageView.setImageResource(cardItem.getImageResId());
            } else {
                imageView.setVisibility(View.GONE);
            }

            if (cardItem.getTitleResId() > 0) {
                titleView.setText(cardItem.getTitleResId());
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (cardItem.getBodyResId() > 0) {
                // Only the crash detection description gets clickable link text. Every other body
                // clears the movement method, so a LinkMovementMethod left on this TextView by
                // setLinkText does not carry over.
                if (cardItem.getBodyResId() == R.string.feature_description_crash_detection) {
                    setLinkText(bodyView, cardItem.getBodyResId());
                } else {
                    bodyView.setText(cardItem.getBodyResId());
                    bodyView.setMovementMethod(null);
                }
            } else if (StringUtils.isEmpty(cardItem.getBodyText())) {
                bodyView.setVisibility(View.GONE);
            } else {
                bodyView.setText(cardItem.getBodyText());
                bodyView.setMovementMethod(null);
            }
        }
    }

    static class RibSavedState extends BaseSavedState {
        /**
         * Presenter state carried alongside the base view state; it may be null.
         */
        final Parcelable routerState;

        public RibSavedState(Parcelable superState, Parcelable routerState) {
            super(superState);
            this.routerState = routerState;
        }

        public RibSavedState(Parcel in) {
            super(in);
            // Read in the same order writeToParcel writes: superclass state first, then this
            // parcelable.
            this.routerState = in.readParcelable(RibSavedState.class.getClassLoader());
        }

        public Parcelable getRouterState() {
            return this.routerState;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(this.routerState, flags);
        }

        public static final Creator<RibSavedState> CREATOR = new Creator<RibSavedState>() {
            @Override
            public RibSavedState createFromParcel(Parcel in) {
                return new RibSavedState(in);
            }

            @Override
            public RibSavedState[] newArray(int size) {
                return new RibSavedState[size];
            }
        };
    }

}
