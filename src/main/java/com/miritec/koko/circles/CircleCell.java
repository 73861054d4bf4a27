/*
 * Builds a list cell as a FrameLayout that inflates the circle_cell layout into itself, binds its
 * name, status, avatar and switch views through ButterKnife, tints the name text and the avatar
 * group grey_900 and applies the app fonts. Both constructors go through the same inflation, so
 * each instance has its bound views ready once constructed; setName and setAvatars then only push
 * data into those views.
 */
package com.miritec.koko.circles;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.GroupAvatarView;
import com.miritec.kokocore.utils.KokoViewHelper;

import java.util.List;

public class CircleCell extends FrameLayout {

    public static String EMPTY_CELL_TYPE = "EMPTY_CELL", DESC_CELL_TYPE = "DESC_CELL",
            DRIVE_DETECTION_CELL_TYPE = "DriveDetectionCell";
    @BindView(R2.id.circle_name)
    protected TextView circleName;
    @BindView(R2.id.circle_status)
    protected TextView circleStatus;
    @BindView(R2.id.circle_avatar)
    protected GroupAvatarView circleAvatars;
    @BindView(R2.id.circle_switch)
    protected Switch circleSwitch;
    protected Context context;

    public CircleCell(Context context) {
        super(context);
        this.context = context;
        inflateLayout(R2.layout.circle_cell);
    }

    public CircleCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(R2.layout.circle_cell);
    }

    private void inflateLayout(int layout) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layout, this);
        // Binding has to follow inflate, because the fields are looked up among the children just
        // added; before it they are null and the tint lines below would throw.
        ButterKnife.bind(this);

        int color = ContextCompat.getColor(getContext(), R2.color.grey_900);
        circleName.setTextColor(color);
        circleAvatars.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        KokoViewHelper.applyFonts(this);
    }

    public void setName(String name) {
        circleName.setText(name);
    }

    public void setAvatars(List<AvatarBitmapBuilder.AvatarBitmapInfo> avatars) {
        circleAvatars.setAvatars(avatars);
    }
}
