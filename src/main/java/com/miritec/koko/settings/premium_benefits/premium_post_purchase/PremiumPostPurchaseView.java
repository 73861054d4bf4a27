/*
 * List view for the screen. Each time it is attached to a window it sets the toolbar title and
 * adds a status bar margin. It also builds and shows the live advisor dialog, whose primary button
 * runs the handler it is given.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase;

import com.miritec.koko.R;

import android.content.Context;
import android.util.AttributeSet;

import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;

import io.reactivex.functions.Consumer;

public class PremiumPostPurchaseView extends BaseListView implements PremiumPostPurchaseViewContract {

    public PremiumPostPurchaseView(Context context) {
        super(context);
    }

    public PremiumPostPurchaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PremiumPostPurchaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This runs on every attach rather than in the constructors, so the toolbar and margin are
        // applied each time the view returns to a window.
        setupToolbar(R.string.premium_benefits);
        ViewUtils.addStatusBarMargin(this);
    }

    public void showDialog(Consumer<KokoDialog> money) {
        final Context context = getContext();
        // The dialog can be cancelled without running the handler. The handler runs only on the
        // primary button, and the presenter's handler dismisses the dialog itself.
        new KokoDialog.Builder()
                .setTitle(context.getString(R.string.premium_pillar_live_advisor_title))
                .setBody(context.getString(R.string.usa_only_feature_limitation))
                .setPrimaryButton(context.getString(R.string.call_now))
                .setClickable(true)
                .setCancelable(true)
                .setOnPrimaryClick(money)
                .build(getViewContext())
                .showDialog();
    }
}
