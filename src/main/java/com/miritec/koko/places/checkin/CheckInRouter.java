/*
 * Router for the check-in list whose refreshView asks the attached CheckInView, if there is one,
 * to pop the current controller.
 */
package com.miritec.koko.places.checkin;

import com.miritec.koko.base_list.BaseListPresenter2;

public class CheckInRouter extends BaseListPresenter2 {

    public void refreshView() {
        if (getView() != null) {
            ((CheckInView) getView()).refreshPresenter();
        }
    }

}
