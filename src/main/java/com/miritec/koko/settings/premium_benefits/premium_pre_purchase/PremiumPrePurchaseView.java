/*
 * Renders the pre-purchase pager. On attach it registers with the presenter, binds the pager and
 * indicator, and sets up the toolbar; setCardModels then fills a fresh card adapter. The nested
 * adapter draws each card from a CardModel's tier, detail arrays and PremiumStatus, and forwards
 * learn-more and start-trial taps to the presenter. The view also hosts child MVP views, and it
 * can replace the top controller of the enclosing Conductor router.
 */
package com.miritec.koko.settings.premium_benefits.premium_pre_purchase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.inapppurchase.PremiumUtils;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.card.CardItem;
import com.miritec.kokocore.card.CardPagerAdapter;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.utils360.StringUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.Locale;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

public class PremiumPrePurchaseView extends ConstraintLayout implements PrePurchaseView {
    //region FIELDS
    @BindView(R.id.premium_offering_view_pager)
    ViewPager viewPager;

    @BindView(R.id.premium_offering_page_indicator)
    CirclePageIndicator pageIndicator;

    /**
     * Must be set before the view is attached, because onAttachedToWindow dereferences it; the
     * controller sets it right after inflation.
     */
    PrePurchasePresenter presenter;

    /**
     * Replaced wholesale on each setCardModels call.
     */
    PremiumCardAdapter cardAdapter;
    //endregion

    public void setPresenter(PrePurchasePresenter presenter) {
        this.presenter = presenter;
    }

    public PremiumPrePurchaseView(Context context) {
        super(context);
    }

    public PremiumPrePurchaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PremiumPrePurchaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //region GATEWAY METHODS
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attachView runs before ButterKnife binding, so viewPager and pageIndicator are still
        // null during that call.
        presenter.attachView(this);
        initViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }
    //endregion

    //region VIEW BASED METHODS
    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void addChild(final MvpView childView) {
        View view = childView.getView();
        // Each child is sized to match this view in both directions.
        view.setLayoutParams(new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT));
        addView(view);
    }

    @Override
    public void removeChild(final MvpView childView) {
        removeView(childView.getView());
    }

    @Override
    public void refresh() {
        // Removes every child, including the pager and indicator from the inflated layout.
        removeAllViews();
    }

    @Override
    public void render(final ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(final ViewState viewState) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    //endregion

    //region HELPER METHOD
    private void initViews() {
        // Binding happens on every attach, so a reattached view rebinds the same fields.
        ButterKnife.bind(this);
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(R.string.premium_benefits);
    }
    //endregion

    //region CARD ADAPTER
    class PremiumCardAdapter extends CardPagerAdapter {

        @Override
        protected void bindCard(final CardItem card, final View cardView, final int cardIndex) {
            // These ids are the ones passed to CardPagerAdapter in this adapter's constructor.
            final ImageView imageView = cardView.findViewById(getImageViewId());
            final TextView titleView = cardView.findViewById(getTitleViewId());
            final TextView bodyTextView = cardView.findViewById(getBodyViewId());
            final Button button = cardView.findViewById(getButtonViewId());

            // image
            if (card.getImageResId() > 0) {
                // An id of 0 or less means absent and hides the matching view; the title follows
                // the same rule.
                imageView.setImageResource(card.getImageResId());
            } else {
                imageView.setVisibility(View.GONE);
            }

            // title
            if (card.getTitleResId() > 0) {
                titleView.setText(card.getTitleResId());
            } else {
                titleView.setVisibility(View.GONE);
            }

            // body
            if (card.getBodyResId() > 0) {
                // The body resolves in this order: the resource id if positive, else hidden when
                // bodyText is empty, else bodyText.
                bodyTextView.setText(card.getBodyResId());
            } else if (StringUtils.isEmpty(card.getBodyText())) {
                bodyTextView.setVisibility(View.GONE);
            } else{
                bodyTextView.setText(card.getBodyText());
            }

            // Only CardModels get detail rows, learn-more, trial days and price; a plain CardItem
            // stops at the shared fields.
            if (card instanceof PremiumPrePurchasePresenter.CardModel) {
                PremiumPrePurchasePresenter.CardModel cardModel = (PremiumPrePurchasePresenter.CardModel) card;
                // Rows are inserted at index i, ahead of any children the container already has.
                // Icons are read with the same index, so the icon array must be at least as long
                // as the title array.
                if (cardModel.getDetailTitles() != null && cardModel.getDetailTitles().length > 0){
                    ViewGroup detailsLayout = cardView.findViewById(R.id.card_details_container);
                    detailsLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < cardModel.getDetailTitles().length; i++) {
                        TextView view = createDetailView(cardModel.getDetailTitles()[i], cardModel.getDetailIcons()[i]);
                        detailsLayout.addView(view, i);
                    }
                }

                final TextView learnMoreText = cardView.findViewById(R.id.learn_more_text);
                learnMoreText.setVisibility(View.VISIBLE);
                learnMoreText.setOnClickListener(v -> onLearnMoreClicked(card, v));

                final TextView numDaysText = cardView.findViewById(R.id.num_days_text);
                // Trial days come from the card's PremiumStatus for its own tier, the same source
                // the presenter used for the card's title text.
                numDaysText.setText(getContext().getString(R.string.try_for_x_days, cardModel.getPremiumStatus().getMonthTrialDaysForPremiumTier(cardModel.getTier())));
                numDaysText.setVisibility(View.VISIBLE);

                final TextView priceText = cardView.findViewById(R.id.price_text);
                // The price is that of the tier's monthly product, formatted with the locale
                // PremiumStatus reports for that tier.
                Locale locale = cardModel.getPremiumStatus().getLocale(getViewContext(), cardModel.getTier());
                String price = PremiumUtils.getCurrencyFormattedPrice(locale,
                        cardModel.getPremiumStatus().getPrice(cardModel.getPremiumStatus().getMonthlyProductId(cardModel.getTier())));
                priceText.setText(getContext().getString(R.string.x_a_month, price));
                priceText.setVisibility(View.VISIBLE);
            }

            // button
            if (card.getButtonResId() > 0 || !StringUtils.isEmpty(card.getButtonText())) {
                // A button resource id wins over button text; with neither, the button is hidden
                // and gets no listener.
                button.setText(card.getButtonResId() > 0 ? getResources().getString(card.getButtonResId()) : card.getButtonText());
                button.setOnClickListener(v -> onStartTrialClicked(card, v));
            } else {
                button.setVisibility(View.GONE);
            }
        }

        private void onLearnMoreClicked(CardItem card, View view) {
            // The cast holds because this listener is only set inside the CardModel branch.
            presenter.showTier(((PremiumPrePurchasePresenter.CardModel)card).getTier());
        }

        private void onStartTrialClicked(CardItem card, View view) {
            // The sku label is chosen by comparing the title resource with the plus title, and
            // every other card gets the other label. The tap then calls selectTier rather than
            // starting a trial.
            MetricsApi.trackEvent(getContext(), "premium-hook-start-trial-tapped", "sku", card.getTitleResId() == R.string.life360_plus ? "plus" : "driver-protect");
            presenter.selectTier(((PremiumPrePurchasePresenter.CardModel)card).getTier());
        }

        protected TextView createDetailView(@StringRes int titleRes, @DrawableRes int iconRes) {
            // Builds one detail row: 16sp grey text, the icon as a left compound drawable, 10dp
            // top padding and 8dp between icon and text.
            TextView detailView = new TextView(getContext());
            detailView.setText(titleRes);
            detailView.setTextSize(COMPLEX_UNIT_SP, 16);
            detailView.setTextColor(getResources().getColor(R.color.grey_700));
            detailView.setPadding(0, (int) AndroidUtils.dpToPx(getContext().getResources(), 10), 0, 0);
            detailView.setCompoundDrawablePadding((int) AndroidUtils.dpToPx(getContext().getResources(), 8));
            detailView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            return detailView;
        }

        public PremiumCardAdapter() {
            // Supplies the card layout plus the card, image, title, body and button ids that
            // bindCard looks up.
            super(R.layout.premium_offering_card_view, R.id.card_view, R.id.card_image, R.id.card_title, R.id.card_text, R.id.card_button);
        }
    }
    //endregion

    //region PREMIUM PREPURCHASE VIEW
    @Override
    public void setCardModels(final List<PremiumPrePurchasePresenter.CardModel> cardModels) {
        // A new adapter on each call replaces the previous cards rather than appending to them.
        cardAdapter = new PremiumCardAdapter();
        for (PremiumPrePurchasePresenter.CardModel cardModel : cardModels){
            cardAdapter.addCard(cardModel);
        }
        viewPager.setAdapter(cardAdapter);
        // Keeps three pages on each side of the current one in memory.
        viewPager.setOffscreenPageLimit(3);
        pageIndicator.setViewPager(viewPager);
    }

    @Override
    public void showCard(final ViewState viewState, final boolean clearStack) {
        final Router router = ConductorUtils.findRouter(this);
        // If no Conductor router is found for this view, the call does nothing.
        if (router != null) {
            if (clearStack){
                // With clearStack, the entry just below the top is removed and then the top is
                // replaced. Example: [A, B, C] gives index 1, so B goes and C is replaced, leaving
                // [A, new]. With two entries the index is 0 and nothing is removed.
                final List<RouterTransaction> backstackCopy = router.getBackstack();
                int backstackIndex = backstackCopy.size() - 2;
                if (backstackIndex > 0) {
                    backstackCopy.remove(backstackIndex);
                }
                router.setBackstack(backstackCopy, new FadeChangeHandler());
            }
            // The cast requires viewState to be a ControllerScreen.
            router.replaceTopController(RouterTransaction.with(((ControllerScreen)viewState).getController())
                    .pushChangeHandler(new FadeChangeHandler())
                    .popChangeHandler(new FadeChangeHandler()));
        }
    }

    @Override
    public int getPagerPosition() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void setPagerPosition(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public View getView() {
        return this;
    }
    //endregion
}
