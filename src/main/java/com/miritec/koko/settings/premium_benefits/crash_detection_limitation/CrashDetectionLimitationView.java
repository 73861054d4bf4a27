/*
 * Custom layout that renders each stage of the crash-detection limitation screen, plus a pager of
 * six limitation cards. The constructor inflates the layout, binds the child views and builds the
 * next-button click stream. Attaching to a window attaches the presenter and fills the pager, and
 * detaching detaches the presenter. The flow calls the four show methods through the presenter,
 * and each of them sets the visibility of all seven bound views, so any stage can follow any
 * other. On the last card, remind-me-later opens a confirmation dialog whose buttons only close
 * it.
 */
package com.miritec.koko.settings.premium_benefits.crash_detection_limitation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.NonSwipeableViewPager;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.card.CardItem;
import com.miritec.kokocore.card.CardPagerAdapter;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.Observable;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CrashDetectionLimitationView extends ConstraintLayout implements CrashDetectionLimitationMvpView {
    /**
     * Must be set through setPresenter before the view reaches a window, because
     * onAttachedToWindow and onDetachedFromWindow call it directly.
     */
    CrashDetectionLimitationPresenter presenter;
    /**
     * Rebuilt on every attach. PageAdapter reads its count for the page labels and to find the
     * last card.
     */
    PageAdapter adapter;

    @BindView(R.id.pager)
    NonSwipeableViewPager viewPager;

    @BindView(R.id.group_car_with_gradient)
    Group groupCarWithGradient;

    @BindView(R.id.btn_next)
    TextView btnNext;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.gradient_background)
    View gradient;

    @BindView(R.id.iv_car_collision)
    View ivCarCollision;

    @BindView(R.id.feature_list)
    View featureList;

    /**
     * Six cards in display order, each giving a title and a body string resource. The count is the
     * denominator in the page label, so pages read 1/6 to 6/6, and only the sixth card gets the
     * remind-me-later link.
     */
    private final List<CardItem> cards = Arrays.asList(
            new CardItem(0,
                    R.string.your_phone_needs_at_least,
                    R.string.your_phones_battery_must_be_more_than,
                    0),
            new CardItem(
                    0,
                    R.string.you_must_give_your_device_all,
                    R.string.life360_needs_the_following_permissions,
                    0),
            new CardItem(0,
                    R.string.you_must_be_driving_at_least,
                    R.string.your_vehicle_must_be_moving_at_least_25,
                    0),
            new CardItem(0,
                    R.string.you_must_come_to_a_complete_stop,
                    R.string.your_vehicle_must_come_to_a_complete,
                    0),
            new CardItem(0,
                    R.string.we_will_not_detect_all_major,
                    R.string.even_with_meeting_each_of_the_previously,
                    0),
            new CardItem(
                    0,
                    R.string.driver_protect_does_not_replace_911,
                    R.string.driver_protect_is_in_no_way_a_replacement,
                    0)
    );
    /**
     * Built once from btnNext, so the presenter hands out the same click stream every time the
     * flow subscribes.
     */
    private Observable<Object> buttonObservable;

    public void setPresenter(CrashDetectionLimitationPresenter presenter) {
        this.presenter = presenter;
    }

    public CrashDetectionLimitationView(Context context) {
        this(context, null);
    }

    public CrashDetectionLimitationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrashDetectionLimitationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before binding, and binding before the click stream; otherwise
        // RxView.clicks would receive an unbound button.
        inflate(context, R.layout.widget_crash_detection_limitation, this);
        ButterKnife.bind(this);

        buttonObservable = RxView.clicks(btnNext);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Gives the presenter a view, so its null-guarded show calls and its button stream reach
        // this view instead of being skipped.
        presenter.attachView(this);

        this.setBackgroundColor(ContextCompat.getColor((BaseActivity) ViewUtils.getActivity(getContext()), R.color.white));

        // A fresh adapter on each attach receives the cards in list order, so page order matches
        // the cards list.
        adapter = new PageAdapter();
        for (CardItem card : cards) {
            adapter.addCard(card);
        }
        viewPager.setAdapter(adapter);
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
    public void addChild(MvpView child) {
        // The child fills this layout in both directions.
        ViewGroup.LayoutParams params = new CoordinatorLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        View v = child.getView();
        v.setLayoutParams(params);
        addView(v);
    }

    @Override
    public void removeChild(MvpView child) {
        removeView(child.getView());
    }

    @Override
    public void refresh() {
        // Removes every child, including the views inflated by the constructor.
        removeAllViews();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        ConductorUtils.popScreenFromView(viewState, this);
    }

    /**
     * First stage: the car artwork over the gradient, a white title, and the next button labelled
     * as next.
     */
    @Override
    public void showWelcome() {
        viewPager.setVisibility(GONE);
        ivCarCollision.setVisibility(GONE);
        featureList.setVisibility(GONE);

        gradient.setVisibility(VISIBLE);
        tvTitle.setText(R.string.welcome_to_life360_driver_protect);
        tvTitle.setVisibility(VISIBLE);
        tvTitle.setTextColor(ContextCompat.getColor(getViewContext(), R.color.white));
        groupCarWithGradient.setVisibility(VISIBLE);
        btnNext.setText(R.string.next_button_label);
        btnNext.setVisibility(VISIBLE);
    }

    @Override
    public void showIntro() {
        viewPager.setVisibility(GONE);

        gradient.setVisibility(GONE);
        groupCarWithGradient.setVisibility(GONE);
        featureList.setVisibility(GONE);

        // The title turns black here, where the gradient is hidden; the stages that show the
        // gradient use white.
        tvTitle.setText(R.string.six_things_you_need_to_know_about);
        tvTitle.setVisibility(VISIBLE);
        tvTitle.setTextColor(ContextCompat.getColor(getViewContext(), R.color.black));
        btnNext.setText(R.string.btn_get_started);
        btnNext.setVisibility(VISIBLE);
        ivCarCollision.setVisibility(VISIBLE);
    }

    @Override
    public void showNewFeatures() {
        // Gradient stage again, with the feature list in place of the car artwork and a button
        // that leads to the terms.
        ivCarCollision.setVisibility(GONE);
        groupCarWithGradient.setVisibility(GONE);
        viewPager.setVisibility(GONE);

        gradient.setVisibility(VISIBLE);
        tvTitle.setText(R.string.youve_unlocked_these_new_features);
        tvTitle.setVisibility(VISIBLE);
        tvTitle.setTextColor(ContextCompat.getColor(getViewContext(), R.color.white));
        featureList.setVisibility(VISIBLE);
        btnNext.setText(R.string.continue_to_terms);
        btnNext.setVisibility(VISIBLE);
    }

    @Override
    public void showTermsPager() {
        gradient.setVisibility(GONE);
        groupCarWithGradient.setVisibility(GONE);
        tvTitle.setVisibility(GONE);
        ivCarCollision.setVisibility(GONE);
        featureList.setVisibility(GONE);
        // Hiding btnNext ends taps on the flow's stream; from this stage on, each card's own
        // buttons drive paging.
        btnNext.setVisibility(GONE);

        viewPager.setVisibility(VISIBLE);
        // Returns to the first card with a smooth scroll every time this stage is shown.
        viewPager.setCurrentItem(0, true);
    }

    public void showDisableConfirmation() {

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog builder takes it as its content view.
        View topContentView = li.inflate(R.layout.dialog_drive_detection_limitation_top_content, null);

        // The confirm and cancel buttons both just dismiss the dialog, and it can also be
        // cancelled.
        new KokoDialog.Builder()
                .setContentView(topContentView)
                .setTitle(getContext().getString(R.string.are_you_sure))
                .setBody(getContext().getString(R.string.crash_detection_will_not_be_enabled))
                .setPrimaryButton(getContext().getString(R.string.yes_i_am_sure))
                .setOnPrimaryClick(this::confirmDialog)
                .setSecondaryButton(getContext().getString(R.string.btn_cancel))
                .setOnSecondaryClick(d -> d.dismissDialog())
                .setCancelable(true)
                .build(getContext())
                .showDialog();
    }

    /**
     * Confirming only closes the dialog.
     */
    private void confirmDialog(KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
    }

    @Override
    public Observable<Object> getButtonObservable() {
        return buttonObservable;
    }


    /**
     * Inner class, so it can read the outer adapter and viewPager fields; every page uses the
     * feature layout.
     */
    class PageAdapter extends CardPagerAdapter {
        public PageAdapter() {
            super(R.layout.drive_detection_limitations_feature, -1, -1, -1, -1, -1);
        }

        @Override
        protected void bindCard(CardItem card, View view, int position) {
            TextView tvNumber = view.findViewById(R.id.tv_page_number);
            TextView tvTitle = view.findViewById(R.id.tv_dd_title);
            TextView tvDescription = view.findViewById(R.id.tv_dd_description);
            TextView btnNext = view.findViewById(R.id.btn_next);
            TextView btnRemindLater = view.findViewById(R.id.tv_remind_me_later);

            // Populate view
            tvNumber.setText(String.format(Locale.getDefault(), "%d/%d",
                    position + 1, adapter.getCount()));
            // The label above is position plus one over the card count, so position 2 shows 3/6. A
            // title or body id of 0 or less hides that text instead of setting it.
            if (card.getTitleResId() > 0) {
                tvTitle.setText(card.getTitleResId());
            } else {
                tvTitle.setVisibility(GONE);
            }
            if (card.getBodyResId() > 0) {
                tvDescription.setText(card.getBodyResId());
            } else {
                tvDescription.setVisibility(GONE);
            }
            btnNext.setOnClickListener((v) -> goToNextPage(position, v));
            // Only the last card, position 5 of 6, shows remind-me-later; every other card hides
            // it.
            if (position == adapter.getCount() - 1) {
                btnRemindLater.setVisibility(VISIBLE);
                btnRemindLater.setOnClickListener(this::onRemindLaterClicked);
            } else {
                btnRemindLater.setVisibility(GONE);
            }
        }

        /**
         * Advances from the pager's current item rather than from position; on the last card a tap
         * does nothing.
         */
        private void goToNextPage(int position, View v) {
            if (position < adapter.getCount() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        }

        private void onRemindLaterClicked(View v) {
            showDisableConfirmation();
        }
    }
}
