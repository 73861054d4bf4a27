/*
 * A settings row with an icon and a label. Each constructor inflates the row layout, binds both
 * views, colours the label dark grey and tints the icon a lighter grey. It then applies the shared
 * Koko style to the whole cell. Callers pass string and drawable resource ids to setName and
 * setIcon.
 */
package com.miritec.koko.settings;

import com.miritec.koko.R;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.kokocore.utils.KokoViewHelper;

public class SettingCell extends FrameLayout {
    @BindView(R.id.setting_icon)
    ImageView settingIcon;

    @BindView(R.id.setting_name)
    TextView settingName;

    public SettingCell(Context context) {
        super(context);
        inflateLayout(R.layout.setting_cell);
    }

    public SettingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(R.layout.setting_cell);
    }

    private void inflateLayout(int layout) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layout, this);
        ButterKnife.bind(this);

        int fgColor = ContextCompat.getColor(getContext(), R.color.grey_900);
        int fgColorFaded = ContextCompat.getColor(getContext(), R.color.grey_400);
        settingName.setTextColor(fgColor);
        // SRC_IN draws the faded grey wherever the icon is opaque and drops the icon's own
        // colours. The filter stays on the ImageView, so icons set later through setIcon are
        // tinted the same way.
        settingIcon.setColorFilter(fgColorFaded, PorterDuff.Mode.SRC_IN);

        // Runs last, after the views exist and are coloured, so the style sees the fully built
        // cell.
        KokoViewHelper.applyStyle(this);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setName(int stringId) {
        settingName.setText(stringId);
    }

    public void setIcon(int iconId) {
        settingIcon.setImageResource(iconId);
    }
}
