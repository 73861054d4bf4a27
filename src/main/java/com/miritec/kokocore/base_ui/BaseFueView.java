/*
 * Builds a first-use screen frame by inflating a fixed layout that holds an avatar, a title, a
 * content container and next and skip buttons, then exposes setters that write into those widgets.
 * Every constructor inflates the layout and binds a ViewHolder, and all other methods rely on
 * those holder fields being set. Callers place their own content with setView and subscribe to
 * button clicks through Rx observables, which also make the buttons visible.
 */
package com.miritec.kokocore.base_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.kokocore.R;

import io.reactivex.Observable;

public class BaseFueView extends FrameLayout {
    private ViewHolder viewHolder;

    public BaseFueView(Context context) {
        super(context);

        inflateLayout(R.layout.base_fue);
    }

    public BaseFueView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(R.layout.base_fue);
    }

    public BaseFueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout(R.layout.base_fue);
    }

    /**
     * Inflates with this frame as root so the layout's views become its children, then binds a
     * fresh holder against them; this must run before any setter touches the holder.
     */
    private void inflateLayout(@LayoutRes int layoutId) {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(layoutId, this);
        viewHolder = new ViewHolder();
        ButterKnife.bind(viewHolder, this);
    }


    public void setTitle(@StringRes int title) {
        viewHolder.title.setText(title);
    }

    public void setTitle(String title) {
        viewHolder.title.setText(title);
    }

    public void setAvatar(String url) {
    }

    /**
     * Hides the logo and shows the given drawable in the avatar slot instead.
     */
    public void setAvatar(RoundedBitmapDrawable drawable) {
        viewHolder.avatarLogo.setVisibility(GONE);
        viewHolder.avatar.setImageDrawable(drawable);
        viewHolder.avatar.setVisibility(VISIBLE);
    }

    public void setView(View view) {
        // Content is appended to the container, so repeated calls stack several views inside it.
        viewHolder.container.addView(view);
    }

    /**
     * Makes the next button visible as a side effect, so a screen that never asks for these clicks
     * keeps the visibility set by the layout.
     */
    public Observable<Object> nextClicks() {
        viewHolder.nextBtn.setVisibility(VISIBLE);
        return com.jakewharton.rxbinding2.view.RxView.clicks(viewHolder.nextBtn);
    }

    /**
     * Same pattern as nextClicks: asking for skip clicks is what reveals the skip button.
     */
    public Observable<Object> skipClicks() {
        viewHolder.skipBtn.setVisibility(VISIBLE);
        return com.jakewharton.rxbinding2.view.RxView.clicks(viewHolder.skipBtn);
    }

    public void setNextEnabled(boolean enabled) {

        // Enabled gives grape_500, disabled gives grey_400; the button's clickability is toggled
        // to match right after.
        @ColorRes final int bgColor = enabled ? R.color.grape_500 : R.color.grey_400;

        viewHolder.nextBtn.setBackgroundColor(getResources().getColor(bgColor));
        viewHolder.nextBtn.setEnabled(enabled);
    }


    /**
     * Plain holder whose fields are filled by the generated binding when ButterKnife.bind runs in
     * inflateLayout.
     */
    class ViewHolder {
        @BindView(R.id.avatar)
        ImageView avatar;

        @BindView(R.id.avatar_logo)
        ImageView avatarLogo;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.container)
        protected FrameLayout container;

        @BindView(R.id.next_button)
        Button nextBtn;

        @BindView(R.id.skip_button)
        TextView skipBtn;
    }
}
