/*
 * A tab view made of a group avatar and a one-line label, configured from the CustomTabView text
 * attributes or through setters. The setters only store values. The child views are bound, and the
 * stored text appearance, colour, text and avatars are applied, in onAttachedToWindow, so they
 * must be set before the view is attached; a later change shows only after the next attach. TabUi
 * fills it this way before adding it as a tab.
 */
package com.miritec.koko.tab_view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.GroupAvatarWithNumberView;

import java.util.List;

public class FamilyDriveReportAllTabView extends LinearLayout {

    /**
     * Shared by all instances and applied as the label's line limit on every attach.
     */
    private static int maxLines = 1;

    @BindView(R2.id.circle_avatar)
    GroupAvatarWithNumberView circleAvatar;

    @BindView(R2.id.text)
    TextView textView;

    private int textAppearance;
    private ColorStateList textColor;
    private String text;
    private List<AvatarBitmapBuilder.AvatarBitmapInfo> avatars;

    public FamilyDriveReportAllTabView(Context context) {
        this(context, null, 0);
    }

    public FamilyDriveReportAllTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamilyDriveReportAllTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            // Only text appearance and text colour are read here; they land in the fields that
            // onAttachedToWindow applies, and setters called afterwards overwrite them.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomTabView, defStyle, 0);
            try {
                if (array.hasValue(R.styleable.CustomTabView_textAppearance)) {
                    textAppearance = array.getResourceId(R.styleable.CustomTabView_textAppearance, 0);
                }
                if (array.hasValue(R.styleable.CustomTabView_customTabTextColor)) {
                    textColor = array.getColorStateList(R.styleable.CustomTabView_customTabTextColor);
                }
            } catch (Exception e) {
                L360Log.logError("WDRAllTabView", e.toString());
            } finally {
                array.recycle();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding must come first: circleAvatar and textView are null until this call, and every
        // following line uses them.
        ButterKnife.bind(this);
        setGravity(Gravity.CENTER_HORIZONTAL);
        circleAvatar.setDrawOverlayOnSelection(false);
        // A value of 0 means no appearance was given, so the layout's own style for the label is
        // kept.
        if (textAppearance != 0) {
            textView.setTextAppearance(getContext(), textAppearance);
        }
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(maxLines);
        // If setText was never called the text is null and the label shows nothing.
        textView.setText(text);
        // Without avatars the avatar view keeps whatever it already shows.
        if (avatars != null) {
            circleAvatar.setAvatars(avatars);
        }
    }

    public void setTextAppearance(int textAppearance) {
        this.textAppearance = textAppearance;
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAvatars(List<AvatarBitmapBuilder.AvatarBitmapInfo> avatars) {
        this.avatars = avatars;
    }

    /**
     * Unlike the other setters this acts on textView directly, so it only works once the view has
     * been attached and bound; it keeps the current typeface and changes just its style.
     */
    public void setTypeface(int style) {
        textView.setTypeface(textView.getTypeface(), style);
    }
}
