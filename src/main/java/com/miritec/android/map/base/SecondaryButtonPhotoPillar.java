package com.miritec.android.map.base;

import android.view.View;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.AndroidUtils;

/**
 * The SecondaryButtonPhotoPillar class is a view template for a photo pillar with two buttons.
 */
public abstract class SecondaryButtonPhotoPillar extends PhotoPillar {
    private OnClickListener mSecondaryButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            onSecondaryButtonPressed();
        }
    };

    public SecondaryButtonPhotoPillar(androidx.appcompat.app.AppCompatActivity activity) {
        super(activity);
    }

    // This method is called to inflate this class's view.
    @Override
    public int getLayout() {
        // This layout must also contain every view id PhotoPillar looks up, because
        // super.onAttachedToWindow binds them first.
        return R.layout.pillar_photo_compound_button_view;
    }

    // This method is called when this view is attached to the screen.
    @Override
    public void onAttachedToWindow() {
        // Super runs first so the shared views are bound before button_view's background is
        // recolored and the second button is wired.
        super.onAttachedToWindow();
        ((TextView) findViewById(R.id.secondary_button_text)).setText(getSecondaryButtonText());
        View buttonView = findViewById(R.id.button_view);
        AndroidUtils.setViewBackgroundColor(getResources(), buttonView, R.color.prem_tier1_dark);
        View secondaryButtonView = findViewById(R.id.secondary_button_view);
        AndroidUtils.setViewBackgroundColor(getResources(), secondaryButtonView, R.color.prem_tier1_light);
        secondaryButtonView.setOnClickListener(mSecondaryButtonOnClickListener);
    }

    // This method is called to get the second button text.
    abstract protected String getSecondaryButtonText();

    // This method is called when the second button is pressed.
    abstract protected void onSecondaryButtonPressed();
}
