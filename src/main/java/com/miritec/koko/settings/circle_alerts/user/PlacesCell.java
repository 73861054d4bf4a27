/*
 * Custom frame layout that inflates its own layout, fills its single text view with a string
 * resource rendered from HTML markup, and then applies shared styling. Both constructors run the
 * same setup, so a cell built in code and one built from XML end up alike.
 */
package com.miritec.koko.settings.circle_alerts.user;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.kokocore.utils.KokoViewHelper;

public class PlacesCell extends FrameLayout
{
    private static final String TAG = PlacesCell.class.getSimpleName();

    @BindView(R2.id.info)
    TextView info;

    public PlacesCell(Context context)
    {
        super(context);
        initView(R.layout.user_alert_places_cell);
    }

    public PlacesCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(R.layout.user_alert_places_cell);
    }

    private void initView(int layoutId) {
        //Need to inflate the layout before calling ButterKnife.
        final LayoutInflater layoutInflater =
            (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this cell, which is
        // where the binding then looks them up.
        layoutInflater.inflate(layoutId, this);
        ButterKnife.bind(this);

        final String description = getContext().getString(R.string.edit_your_place_notifications);
        final Spanned text;
        // The two-argument fromHtml exists only from API level N; older releases fall back to the
        // one-argument form, and legacy mode matches that form's behavior.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(description);
        }

        info.setText(text);

        KokoViewHelper.applyStyle(this);
    }

    /**
     * Both lifecycle overrides only defer to FrameLayout; this cell holds no subscriptions to
     * release.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }
}
