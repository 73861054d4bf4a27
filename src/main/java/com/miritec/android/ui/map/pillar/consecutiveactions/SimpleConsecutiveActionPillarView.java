package com.miritec.android.ui.map.pillar.consecutiveactions;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.map.pillar.PillarView;

/**
 * Base class for any Consecutive Action that has only one call to action button and requires no
 * extra information from the user for the step to be marked completed.
 */
public abstract class SimpleConsecutiveActionPillarView extends PillarView {

    /**
     * Kept typed as the activity so subclasses can look up resources and strings from it.
     */
    protected final AppCompatActivity mActivity;

    /**
     * Forwards clicks on the pillar to the subclass's onButtonClicked.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClicked();
        }
    };

    public SimpleConsecutiveActionPillarView(AppCompatActivity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public void onAttachedToWindow() {
        // The layout from getLayout must contain an ImageView with id image and a TextView with id
        // body_text. Otherwise findViewById returns null and the next two lines throw.
        super.onAttachedToWindow();
        ((ImageView) findViewById(R.id.image)).setImageResource(getImageResourceId());
        ((TextView) findViewById(R.id.body_text)).setText(getBodyText());
        // Set on the pillar itself, so a tap anywhere on it counts as the call to action.
        this.setOnClickListener(mOnClickListener);
    }

    @Override
    public int getLayout() {
        return R.layout.pillar_simple_consecutive_action;
    }

    protected abstract int getImageResourceId();
    protected abstract String getBodyText();
    protected abstract void onButtonClicked();
}
