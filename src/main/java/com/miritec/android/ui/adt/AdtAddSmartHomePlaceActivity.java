/*
 * Reuses the onboarding add-place screen to add the home place for "adt". It hides the skip
 * button, prefills the name "SmartHome" and swaps in the home-address headline and description.
 * The two overrides supply HOME as the place type and "adt" as the place tag to the base class.
 */
package com.miritec.android.ui.adt;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.first_user_experience.ui.OnboardingAddPlaceActivity;

public class AdtAddSmartHomePlaceActivity extends OnboardingAddPlaceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.button_skip).setVisibility(View.GONE);
        EditText editText = (EditText)findViewById(R.id.edit_place_name);
        editText.setText("SmartHome");

        ((TextView)findViewById(R.id.headline)).setText(R.string.add_home_address);
        ((TextView)findViewById(R.id.add_place_description)).setText(R.string.adt_add_home_desc);
        findViewById(R.id.place_description_view).setVisibility(View.VISIBLE);

    }

    @Override
    protected Place.Type getPlaceType() {
        return Place.Type.HOME;
    }

    @Override
    protected String getPlaceTag() {
        return "adt";
    }
}
