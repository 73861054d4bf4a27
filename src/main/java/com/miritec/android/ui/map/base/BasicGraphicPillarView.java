/*
 * Card view that fills a fixed layout from values supplied by subclasses. When attached to a
 * window it sets the image, its gravity, the image frame's background color, the header, body and
 * button text, and wires the button to onButtonPressed. getLayout names the layout whose ids these
 * lookups expect.
 */
package com.miritec.android.ui.map.base;

import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.map.pillar.PillarView;

public abstract class BasicGraphicPillarView extends PillarView {

    protected final AppCompatActivity mActivity;

    public BasicGraphicPillarView(AppCompatActivity activity) {
        super(activity);
        mActivity = activity;
    }

    protected abstract int getImageResource();

    protected abstract int getImageBackgroundColor();

    protected abstract String getHeaderText();

    protected abstract String getBodyText();

    protected abstract String getButtonText();

    protected abstract void onButtonPressed();

    /**
     * Subclasses override this to move the image within its frame; it is centered by default.
     */
    protected int getImageLayoutGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onAttachedToWindow() {
        // Runs on every attach, so the subclass getters are asked again each time and can return
        // updated values.
        super.onAttachedToWindow();
        ImageView imageView = (ImageView) findViewById(R.id.image_view);
        imageView.setImageResource(getImageResource());
        // The cast requires the image's parent to be a FrameLayout; setting the params back makes
        // the view lay out again with the new gravity.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.gravity = getImageLayoutGravity();
        imageView.setLayoutParams(params);

        FrameLayout imageFrame = (FrameLayout) findViewById(R.id.image_frame);
        imageFrame.setBackgroundColor(getImageBackgroundColor());

        TextView headerView = (TextView) findViewById(R.id.header_text);
        headerView.setText(getHeaderText());

        TextView bodyView = (TextView) findViewById(R.id.body_text);
        bodyView.setText(getBodyText());

        Button button = (Button) findViewById(R.id.button);
        button.setText(getButtonText());
        button.setOnClickListener(mButtonOnClickListener);
    }

    @Override
    public int getLayout() {
        return R.layout.pillar_basic_graphic_view;
    }

    private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonPressed();
        }
    };

}
