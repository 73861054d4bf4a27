package com.miritec.koko.safety;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.base_ui.BaseDialogView;

/**
 * Shows a full-screen dialog view that lists four crash detection conditions, each drawn as a cell
 * with an icon, a title and a message. Every constructor ends in initViews, which inflates the
 * layout into this view, binds the dialog's own fields, and then binds a separate
 * CrashDetectionCell to each of the four container layouts. Three cells are filled from string
 * resources and the fourth from an HTML string. The close button passes the slide animation id to
 * sendAction.
 */
public class CrashDetectionConditionsDialog extends BaseDialogView {

    /**
     * Cells to call bindView methods
     */

    static class CrashDetectionCell {
        @BindView(R.id.image)
        ImageView image;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.message)
        TextView message;

        /**
         * All three arguments are resource ids, a drawable and two strings; setText with an int
         * resolves the string resource.
         */
        void bindResourceIds(int image, int title, int description) {
            this.image.setImageDrawable(ContextCompat.getDrawable(this.image.getContext(), image));
            this.title.setText(title);
            this.message.setText(description);
        }

        /**
         * Unlike bindResourceIds, the description is an already resolved string that Html.fromHtml
         * parses, and LinkMovementMethod lets links in the result respond to taps.
         */
        void bindHtmlMessage(int image, int title, String description) {
            this.image.setImageDrawable(ContextCompat.getDrawable(this.image.getContext(), image));
            this.title.setText(title);
            this.message.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder spanned = new SpannableStringBuilder(Html.fromHtml(description));
            this.message.setText(spanned);
        }
    }

    @BindView(R.id.layout_devices)
    View layoutDevices;

    @BindView(R.id.layout_trip)
    View layoutTrip;

    @BindView(R.id.layout_tech)
    View layoutTech;

    @BindView(R.id.layout_other_limitations)
    View layoutOtherLimitations;

    @BindView(R.id.top_bar)
    ConstraintLayout topBar;

    /**
     * The shorter constructors pass null attrs and a defStyleAttr of 0 down to the three-argument
     * one, so initViews runs once whichever is used.
     */
    public CrashDetectionConditionsDialog(Context context) {
        this(context, null);
    }

    public CrashDetectionConditionsDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrashDetectionConditionsDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @OnClick(R.id.close_btn)
    void onClose() {
        // Passes the slide animation resource id to BaseDialogView's sendAction.
        sendAction(R.anim.slide_top_down);
    }

    /**
     * Init methods
     */

    private void initViews() {
        // Inflating must happen before ButterKnife.bind, because the required-view lookups fail
        // when the bound ids are not yet children of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.crash_detection_conditions_layout, this);
        ButterKnife.bind(this);

        // On API 23 and above, the top bar's existing layout params get a top margin equal to the
        // status bar height.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ConstraintLayout.LayoutParams marginParams = (ConstraintLayout.LayoutParams) topBar.getLayoutParams();
            marginParams.setMargins(0,  ViewUtils.getStatusBarHeight(getContext()), 0, 0);
        }

        // Each cell is bound against its own container, so the ids image, title and message shared
        // by all four cells resolve within that container rather than across the whole dialog.
        CrashDetectionCell devicesCell = new CrashDetectionCell();
        CrashDetectionCell tripCell = new CrashDetectionCell();
        CrashDetectionCell techCell = new CrashDetectionCell();
        CrashDetectionCell otherLimitationsCell = new CrashDetectionCell();

        ButterKnife.bind(devicesCell, layoutDevices);
        ButterKnife.bind(tripCell, layoutTrip);
        ButterKnife.bind(techCell, layoutTech);
        ButterKnife.bind(otherLimitationsCell, layoutOtherLimitations);

        devicesCell.bindResourceIds(R.drawable.ic_cd_device, R.string.cd_conditions_title_1, R.string.cd_conditions_msg_1);
        tripCell.bindResourceIds(R.drawable.ic_cd_trip, R.string.cd_conditions_title_2, R.string.cd_conditions_msg_2);
        techCell.bindResourceIds(R.drawable.ic_cd_tech, R.string.cd_conditions_title_3, R.string.cd_conditions_msg_3);
        // The fourth message is turned into a String first because bindHtmlMessage takes text to
        // parse as HTML, not a resource id.
        otherLimitationsCell.bindHtmlMessage(R.drawable.ic_cd_other, R.string.cd_conditions_title_4, getContext().getResources().getString(
                R.string.cd_conditions_msg_4));
    }
}
