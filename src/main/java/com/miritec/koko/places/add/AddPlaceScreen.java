/*
 * Marker view type for the add-place screen, adding nothing to MvpView.
 */
package com.miritec.koko.places.add;

import com.miritec.kokocore.mvp.MvpView;

public interface AddPlaceScreen extends MvpView {

}
