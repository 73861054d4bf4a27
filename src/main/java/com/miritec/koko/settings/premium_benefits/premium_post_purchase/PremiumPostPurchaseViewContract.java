/*
 * Marker view contract that adds no members beyond those of MvpView.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase;

import com.miritec.kokocore.mvp.MvpView;

public interface PremiumPostPurchaseViewContract extends MvpView {

}
