package com.miritec.koko.logged_in.onboarding.circles.create.name_circle;

import io.reactivex.Observable;

import com.miritec.kokocore.mvp.MvpView;

/**
 * Onboarding view for naming a new circle; exposes the typed name and save clicks.
 */
public interface NameCircleView2 extends MvpView {
    /**
     * Get circle name text
     *
     * @return string value of circle name
     */
    String getCircleNameText();

    Observable<Object> getSaveClick();

    void setFamilyNameSelection(String familyName);
}
