/*
 * Shows a lead gen ad card: it inflates the given layout into itself, loads the ad image, reports
 * the card's content height once the image is ready, opens the ad's link on tap, and offers a
 * dialog that explains the offers and lets the user hide them. Attaching to a window registers it
 * with the view presenter and detaching releases it. User actions travel back through three
 * listener fields that the presenter binds; until they are bound, the image-ready, image-tap and
 * hide paths have no one to call.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.base_ui.BaseDialogView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.AnswersAd;

public class LeadGenPillarView extends FrameLayout implements LeadGenView {

    private View handleView;
    private TextView headerText;
    private TextView bodyText;
    private ImageView adImage;
    private TextView moreInfoButton;

    /**
     * Read once from resources in inflateLayout and summed in computeAdHeight.
     */
    private float shadowBlur;
    private float handleTopMargin;
    private float handleBottomMargin;

    /**
     * Set through the LeadGenView setters, normally from the presenter's onStart by way of the
     * view presenter.
     */
    private HideOffersListener hideOffersListener;
    private AdImageLoadedListener adImageLoadedListener;
    private AdImageClickedListener adImageClickedListener;
    private LeadGenViewPresenter presenter;
    private AnalyticsTracker tracker;

    public LeadGenPillarView(Context context, LeadGenViewPresenter presenter, int layout, AnalyticsTracker tracker) {
        super(context);
        this.presenter = presenter;
        this.tracker = tracker;
        inflateLayout(layout);
    }

    /**
     * Views are looked up after inflating into this frame, so the layout must contain each id used
     * here.
     */
    private void inflateLayout(int layout) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layout, this);

        shadowBlur = getResources().getDimension(R2.dimen.pillar_shadow_blur);
        handleView = findViewById(R2.id.pillar_handle);
        handleTopMargin = getResources().getDimension(R2.dimen.pillar_handle_top_margin);
        handleBottomMargin = getResources().getDimension(R2.dimen.pillar_handle_bottom_margin);

        headerText = findViewById(R2.id.lead_gen_header);
        bodyText = findViewById(R2.id.lead_gen_text);
        adImage = findViewById(R2.id.lead_gen_ad_image);
        moreInfoButton = findViewById(R2.id.lead_gen_more_info_button);
        // Tapping the button logs an event and opens the offers explanation dialog.
        moreInfoButton.setOnClickListener(this::onMoreInfoClicked);
    }

    private void onMoreInfoClicked(View view){
        showOffersExplanation();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and releasing in onDetachedFromWindow ties the view presenter's hold on
        // this view to its time in a window.
        presenter.attachView(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void addChild(MvpView view) {
        addView(view.getView());
    }

    @Override
    public void removeChild(MvpView view) {
        removeView(view.getView());
    }

    @Override
    public void refresh() {
        // Removes every child, including the views inflated in the constructor, so the cached
        // field references no longer point at displayed views.
        removeAllViews();
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        ConductorUtils.popScreenFromView(viewState, this);
    }

    /*LEAD GEN VIEW*/

    @Override
    public void showAd(AnswersAd ad) {
        // Glide loads the image into adImage and the listener only measures. Both callbacks return
        // false, so Glide still applies its normal success or error handling to the target.
        Glide.with(this)
                .load(ad.getImage())
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object
                            model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object
                            model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean
                                                           isFirstResource) {
                        // The ratio is height over width, so an ad 600 wide and 300 high gives 0.5
                        // and the image counts as half the ImageView's current width. A zero width
                        // makes the float ratio infinite or NaN.
                        float imageViewHeight = computeAdHeight((float) ad.getHeight() / (float) ad.getWidth());
                        adImageLoadedListener.onAdImageLoaded(imageViewHeight);
                        return false;
                    }
                })
                .into(adImage);
        // The click listener is replaced on each call, so only the latest ad's action URL opens.
        setAdOnClickListener(ad.getAction());
    }

    @Override
    public void setHideOffersListener(HideOffersListener listener) {
        this.hideOffersListener = listener;
    }

    @Override
    public void setAdImageLoadedListener(AdImageLoadedListener listener){
        this.adImageLoadedListener = listener;
    }

    @Override
    public void setAdImageClickedListener(AdImageClickedListener listener){
        this.adImageClickedListener = listener;
    }

    private void showOffersExplanation() {

        // Logged before the dialog is built, so it counts every tap of the more-info button.
        tracker.logEvent("lead-gen-how-do-the-offers-work");

        new KokoDialog.Builder()
                .setTitle(getViewContext().getResources()
                        .getString(R2.string.offers_explanation_title))
                .setBody(getViewContext().getResources()
                        .getString(R2.string.offers_explanation_body))
                .setPrimaryButton(getViewContext().getResources()
                        .getString(R2.string.offers_explanation_positive_button))
                .setSecondaryButton(getViewContext().getResources()
                        .getString(R2.string.offers_explanation_negative_button))
                .setClickable(false)
                .setCancelable(true)
                .setOnPrimaryClick(BaseDialogView::dismissDialog)
                .setOnSecondaryClick(this::onHideOffersConfirmed)
                .build(getViewContext())
                .showDialog();
    }

    private void onHideOffersConfirmed(KokoDialog dialog) throws Exception {
        // The listener runs first, so with the presenter's listener bound, the preference write
        // and score update happen before the dialog closes.
        hideOffersListener.onHideOffersClicked();
        dialog.dismissDialog();
    }

    private void setAdOnClickListener(String url) {
        adImage.setOnClickListener((v) -> {
            onAdClicked(url, v);
        });
    }

    private void onAdClicked(String url, View view) {
        // Reports the tap before launching, then opens the ad's URL in whatever app handles
        // ACTION_VIEW for it, started from this view's context.
        adImageClickedListener.onAdImageClicked();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(browserIntent);
    }

    /**
     * Collect all view heights and return it.
     * @param adImageRatio - height / width of the ad image
     * @return - Returns the pillar content's height.
     */
    private float computeAdHeight(float adImageRatio){
        // Sums fixed dimensions and measured view heights, scaling the image by the current
        // ImageView width. Example: blur 8, handle 4, margins 6 and 6, header 40, body 60, width
        // 300 at ratio 0.5 giving 150, and button 48 total 322. Views that are not yet laid out
        // report 0.
        return shadowBlur + handleView.getHeight() + handleTopMargin + handleBottomMargin + headerText.getHeight() +
                bodyText.getHeight() + adImage.getWidth()*adImageRatio + moreInfoButton.getHeight();
    }

    /**
     * Callbacks from this view back to the presenter: offers hidden, image loaded with the
     * computed height, and image tapped.
     */
    interface HideOffersListener {
        void onHideOffersClicked();
    }

    interface AdImageLoadedListener {
        void onAdImageLoaded(float imageHeight);
    }

    interface AdImageClickedListener {
        void onAdImageClicked();
    }
}
