/*
 * Marker view type for the creator-relation screen; it adds nothing to MvpView.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.creator_relation;

import com.miritec.kokocore.mvp.MvpView;

public interface CreatorRelationMvpView extends MvpView {
}
