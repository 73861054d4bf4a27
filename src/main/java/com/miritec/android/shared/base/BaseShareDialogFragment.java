package com.miritec.android.shared.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.utils360.DialogPriorityManager;
import com.miritec.utils360.PriorityDialogFragment;

/**
 * Base class for a share type of priority dialog fragment.  Most of the boiler plate is handled for you such as:
 * <p>
 * <ul>
 * <li>a category of {@link com.miritec.utils360.DialogPriorityManager.Category#SYSTEM}</li>
 * <li>button that handles a onClickListener</li>
 * </ul>
 * <p>
 * Implement the abstract methods in the subclass and you should be off to the races.
 */
public abstract class BaseShareDialogFragment extends PriorityDialogFragment {

    /**
     * The illustration image displayed
     *
     * @return the drawable resource id
     */
    protected abstract int getIllustrationImageResource();

    /**
     * The background color of the illustration image, defaults to 0x00FFFFFF.
     *
     * @return color int
     */
    protected int getIllustrationImageBackgroundColor() {
        // The alpha byte is 0x00, so this white is fully transparent and by default no background
        // shows behind the image.
        return 0x00FFFFFF;
    }

    /**
     * The title string
     *
     * @return the title text
     */
    protected abstract String getTitleText();

    /**
     * The body text of the dialog
     *
     * @return the body text
     */
    protected abstract String getBodyText();

    /**
     * The text of the button
     *
     * @return the text to display in the button
     */
    protected abstract String getButtonText();

    /**
     * Contains logic to be executed when the action button is clicked
     */
    public abstract void onActionButtonClick();

    /**
     * The min width of the illustration image
     *
     * <p>The minimum width is useful so you aren't left with a small
     * image in the middle of the dialog that looks bad</p>
     *
     * @return the min width in pixels
     */
    protected int getIllustrationImageMinWidth() {
        // Zero means no minimum, so the image keeps its own size.
        return 0;
    }

    /**
     * The min height of the illustration image
     *
     * <p>The minimum height is useful so you aren't left with a small
     * image in the middle of the dialog that looks bad</p>
     *
     * @return the min height in pixels
     */
    protected int getIllustrationImageMinHeight() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // The style is set in onCreate because DialogFragment applies it only when the dialog is
        // created afterwards.
        setStyle(STYLE_NO_TITLE, R.style.FramelessDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain illustration_image, title_text, body_text and action_button; a
        // missing id yields null and fails below.
        View v = inflater.inflate(R.layout.base_share_dialog, container, false);

        ImageView promoImage = v.findViewById(R.id.illustration_image);
        promoImage.setBackgroundColor(getIllustrationImageBackgroundColor());
        promoImage.setImageResource(getIllustrationImageResource());
        // Minimum sizes are in pixels, not dp, so a subclass must convert density-independent
        // values itself.
        promoImage.setMinimumWidth(getIllustrationImageMinWidth());
        promoImage.setMinimumHeight(getIllustrationImageMinHeight());

        ((TextView) v.findViewById(R.id.title_text)).setText(getTitleText());
        ((TextView) v.findViewById(R.id.body_text)).setText(getBodyText());
        Button actionButton = v.findViewById(R.id.action_button);

        actionButton.setText(getButtonText());
        // The click only calls onActionButtonClick; any dismissal is left to the subclass.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionButtonClick();
            }
        });

        return v;
    }

    @Override
    public DialogPriorityManager.Category getCategory() {
        // Share dialogs use the SYSTEM category, while promo dialogs use NEWS.
        return DialogPriorityManager.Category.SYSTEM;
    }
}
