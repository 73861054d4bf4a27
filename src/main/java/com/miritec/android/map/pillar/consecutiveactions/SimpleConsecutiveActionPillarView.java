package com.miritec.android.map.pillar.consecutiveactions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.stetho.R;
import com.miritec.android.map.pillar.PillarView;

/**
 * Base pillar that fills the image, body and header from subclass hooks when attached. A click
 * anywhere on the pillar calls onButtonClicked.
 */
public abstract class SimpleConsecutiveActionPillarView extends PillarView {
    protected final AppCompatActivity mActivity;

    private ImageView imageView;
    private TextView bodyText;
    private TextView headerText;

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
        super.onAttachedToWindow();
        // The child views are looked up only on attach, so these fields stay null until then.
        imageView = ((ImageView) findViewById(R.id.image));
        imageView.setImageResource(getImageResourceId());
        bodyText = ((TextView) findViewById(com.belroria.android.friendlocator.R.id.body_text));
        bodyText.setText(getBodyText());
        headerText = (TextView) findViewById(com.belroria.android.friendlocator.R.id.header_text);
        headerText.setText(getHeaderText());
        // The listener goes on the whole pillar, not on a child view.
        setOnClickListener(mOnClickListener);
    }

    /**
     * Used to allow sub-classes to customize the header text at the top
     * of the view. By default, the header text is the
     * while_you_wait_for_others_to_join_ellipsis string.
     *
     * @return The string to be displayed in the header text field.
     */
    protected String getHeaderText() {
        return mActivity.getString(com.belroria.android.friendlocator.R.string.while_you_wait_for_others_to_join_ellipsis);
    }

    public void invalidateData() {
        // A null imageView means the pillar is not attached yet. All three views are assigned
        // together on attach, so checking one is enough.
        if (imageView != null) {
            imageView.setImageResource(getImageResourceId());
            bodyText.setText(getBodyText());
            headerText.setText(getHeaderText());
        }
    }

    public void setBodyText(String bodyText) {
        // Before attach this does nothing. Any text set here is replaced by getBodyText on the
        // next attach or invalidateData.
        if (this.bodyText != null) {
            this.bodyText.setText(bodyText);
        }
    }

    /**
     * Used to allow sub-classes to customize the body text.
     *
     * @return The string to be displayed in the body text field.
     */
    protected abstract String getBodyText();

    protected abstract int getImageResourceId();

    @Override
    public int getLayout() {
        // This layout must contain image, body_text and header_text, since onAttachedToWindow uses
        // them without null checks.
        return com.belroria.android.friendlocator.R.layout.pillar_simple_consecutive_action;
    }

    protected abstract void onButtonClicked();
}
