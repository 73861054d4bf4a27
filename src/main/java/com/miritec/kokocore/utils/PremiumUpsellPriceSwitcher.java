/*
 * A price toggle with two options. The constructor inflates the layout, binds the views with
 * ButterKnife, and captures two ConstraintSets from the switch layout. One set keeps the layout as
 * inflated, and the other pins switch_bg between the layout's start and guideline_horiz_50. A
 * click on the switch, or setSide with a different side, runs animateSwitch. That method applies
 * the other set, swaps the text colors, runs the TransitionDrawable behind the discount label,
 * flips leftSelected and notifies the listener. setPriceInfo only fills in the texts.
 */
package com.miritec.kokocore.utils;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.kokocore.R;

import java.util.Objects;

public class PremiumUpsellPriceSwitcher extends ConstraintLayout implements View.OnClickListener {

    /**
     * A value holder whose fields are set only in the constructor. equals and hashCode cover all
     * three fields, so two infos with the same discount and prices compare equal.
     */
    public static class PriceInfo {
        private int discountPercent;
        private String leftPrice;
        private String rightPrice;

        public PriceInfo(int discountPercent, String leftPrice, String rightPrice) {
            this.discountPercent = discountPercent;
            this.leftPrice = leftPrice;
            this.rightPrice = rightPrice;
        }



        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PriceInfo priceInfo = (PriceInfo) o;
            // Objects.equals lets two null prices compare equal.
            return discountPercent == priceInfo.discountPercent &&
                    Objects.equals(leftPrice, priceInfo.leftPrice) &&
                    Objects.equals(rightPrice, priceInfo.rightPrice);
        }

        @Override
        public int hashCode() {
            return Objects.hash(discountPercent, leftPrice, rightPrice);
        }
    }

    private final ConstraintSet leftConstraints;
    private final ConstraintSet rightConstraints;

    private final int unselectedTextColor;
    private final int selectedTextColor;

    @BindView(R.id.price_left)
    TextView tvLeftPrice;
    @BindView(R.id.price_right)
    TextView tvRightPrice;
    @BindView(R.id.long_term_sub_duration)
    TextView tvLongTermSubDuration;
    @BindView(R.id.discount_percentage)
    TextView tvDiscountPercentage;
    @BindView(R.id.switch_layout)
    ConstraintLayout switchLayout;

    final TransitionDrawable switchBackground;

    private PriceChangeListener changeListener;

    /**
     * Starts true, the state of the inflated layout that leftConstraints captures.
     */
    private boolean leftSelected = true;

    public PremiumUpsellPriceSwitcher(Context context) {
        this(context, null);
    }

    public PremiumUpsellPriceSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PremiumUpsellPriceSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        unselectedTextColor = getResources().getColor(R.color.premium_upsell_unselected_text);
        selectedTextColor = getResources().getColor(R.color.grape_500);

        // Inflation must come before ButterKnife.bind, which finds child views by id. Binding must
        // come before switchLayout and tvDiscountPercentage are used below.
        inflate(context, R.layout.premium_upsell_price_switcher, this);

        ButterKnife.bind(this);

        switchLayout.setOnClickListener(this);

        // The discount label's background must be a TransitionDrawable, or this cast throws
        // ClassCastException when the view is built.
        switchBackground = (TransitionDrawable) tvDiscountPercentage.getBackground();
        leftConstraints = new ConstraintSet();
        rightConstraints = new ConstraintSet();

        // Both sets start as copies of the inflated layout, so applying leftConstraints restores
        // the positions from the XML.
        leftConstraints.clone(switchLayout);
        rightConstraints.clone(switchLayout);
        // Both START/END and LEFT/RIGHT are connected, so the position holds in either layout
        // direction.
        rightConstraints.connect(R.id.switch_bg, ConstraintSet.START, R.id.switch_layout, ConstraintSet.START);
        rightConstraints.connect(R.id.switch_bg, ConstraintSet.LEFT, R.id.switch_layout, ConstraintSet.LEFT);
        rightConstraints.connect(R.id.switch_bg, ConstraintSet.RIGHT, R.id.guideline_horiz_50, ConstraintSet.RIGHT);
        rightConstraints.connect(R.id.switch_bg, ConstraintSet.END, R.id.guideline_horiz_50, ConstraintSet.END);
    }


    public boolean isLeftSelected() {
        return leftSelected;
    }

    @Override
    public void onClick(View v) {
        // Only clicks from switchLayout toggle, the one view this listener is set on.
        if (v == switchLayout) {
            toggle();
        }
    }

    private void toggle() {
        animateSwitch(true);
    }

    private void animateSwitch(boolean animated) {
        if (animated) {
            ChangeBounds transition = new ChangeBounds();
            // 200 ms, the same duration as the drawable transition below, so the layout and the
            // background move together.
            transition.setDuration(200);

            // Must run before applyTo, so ChangeBounds can animate from the old bounds to the new
            // ones.
            TransitionManager.beginDelayedTransition(switchLayout, transition);
        }

        // The branch is chosen by the state before the flip. From true, it applies
        // rightConstraints, gives tvLeftPrice the selected color and starts the transition, and
        // then the flag becomes false.
        if (leftSelected) {
            rightConstraints.applyTo(switchLayout);
            tvLeftPrice.setTextColor(selectedTextColor);
            tvLongTermSubDuration.setTextColor(unselectedTextColor);
            tvRightPrice.setTextColor(unselectedTextColor);
            switchBackground.startTransition(200);
        } else {
            leftConstraints.applyTo(switchLayout);
            tvLeftPrice.setTextColor(unselectedTextColor);
            tvLongTermSubDuration.setTextColor(selectedTextColor);
            tvRightPrice.setTextColor(selectedTextColor);
            switchBackground.reverseTransition(200);
        }

        leftSelected = !leftSelected;

        // The listener gets the state after the flip.
        if (changeListener != null) {
            changeListener.onChange(leftSelected);
        }
    }

    public void setPriceInfo(PriceInfo priceInfo) {
        // discountPercent is formatted into x_percent_off; priceInfo must not be null.
        tvDiscountPercentage.setText(getContext().getResources().getString(R.string.x_percent_off,priceInfo.discountPercent));
        tvLeftPrice.setText(priceInfo.leftPrice);
        tvRightPrice.setText(priceInfo.rightPrice);
    }

    public void setSide(boolean left) {
        // The XOR is true only when the requested side differs from the current one, so
        // setSide(true) while leftSelected is true does nothing. When it does differ, the layout
        // jumps without ChangeBounds, but the background still transitions over 200 ms and the
        // listener still fires.
        if (left ^ leftSelected) {
            animateSwitch(false);
        }
    }

    public void setChangeListener(PriceChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface PriceChangeListener {
        void onChange(boolean isLeftSelected);
    }

}
