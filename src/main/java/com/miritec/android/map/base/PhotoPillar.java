package com.miritec.android.map.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.map.pillar.PillarView;

/**
 * The PhotoPillar class is a view template for a photo pillar.
 */
public abstract class PhotoPillar extends PillarView {

    /**
     * The activity is kept for subclasses to use.
     */
    protected final androidx.appcompat.app.AppCompatActivity mActivity;

    private OnClickListener mButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            onButtonPressed();
        }
    };

    public PhotoPillar(androidx.appcompat.app.AppCompatActivity activity) {
        super(activity);
        mActivity = activity;
    }

    // This method is called to inflate this class's view.
    @Override
    public int getLayout() {
        return R.layout.pillar_photo_view;
    }

    // This method is called when this view is attached to the screen.
    @Override
    public void onAttachedToWindow() {
        // The views are rebound on every attach, so the abstract getters run each time and should
        // return current values. The layout must contain each id used here, or findViewById
        // returns null.
        super.onAttachedToWindow();
        ((ImageView) findViewById(R.id.pillar_photo)).setImageResource(getPhotoResource());
        ((ImageView) findViewById(R.id.pillar_icon)).setImageResource(getIconResource());
        ((TextView) findViewById(R.id.header_text)).setText(getHeaderText());
        ((TextView) findViewById(R.id.body_text)).setText(getBodyText());
        ((TextView) findViewById(R.id.button_text)).setText(getButtonText());
        findViewById(R.id.button_view).setOnClickListener(mButtonOnClickListener);
    }

    // This method is called to get the photo resource ID.
    abstract protected int getPhotoResource();

    // This method is called to get the icon resource ID.
    abstract protected int getIconResource();

    // This method is called to get the header text.
    abstract protected String getHeaderText();

    // This method is called to get the body text.
    abstract protected String getBodyText();

    // This method is called to get the button text.
    abstract protected String getButtonText();

    // This method is called when the button is pressed.
    abstract protected void onButtonPressed();
}
