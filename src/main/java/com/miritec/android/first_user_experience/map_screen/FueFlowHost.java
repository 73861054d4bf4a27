package com.miritec.android.first_user_experience.map_screen;

import com.miritec.android.shared.ui.ResultHolder;

/**
 * What a question card may ask of the screen that shows it: move on, record which steps are done,
 * and reach the map and the contacts result.
 */
public interface FueFlowHost {

    void goNext();

    void setLocationComplete();

    Boolean isLocationComplete();

    void setFamilyComplete();

    Boolean isFamilyComplete();

    void setPlaceComplete();

    Boolean isPlaceComplete();

    void setEmergencyContactsComplete();

    Boolean isEmergencyContactsComplete();

    ResultHolder getResultHolder();

    void setCircleType(QuestionsMapActivity.CircleType circleType);

    void centerMap();
}
