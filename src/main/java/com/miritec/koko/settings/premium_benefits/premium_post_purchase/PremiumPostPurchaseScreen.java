/*
 * Screen-side presenter that forwards dialog requests to the attached PremiumPostPurchaseView and
 * does nothing when no view is attached.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase;

import com.miritec.koko.base_list.BaseListPresenter2;
import com.miritec.koko.base_ui.dialogs.KokoDialog;

import io.reactivex.functions.Consumer;

public class PremiumPostPurchaseScreen extends BaseListPresenter2 {

    public void showDialog(Consumer<KokoDialog> money) {
        // The attached view must be a PremiumPostPurchaseView, or the cast throws.
        if (getView() != null)
        ((PremiumPostPurchaseView)getView()).showDialog(money);
    }
}
