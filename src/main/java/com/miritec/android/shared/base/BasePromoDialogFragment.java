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
 * Base class for a promotional type of priority dialog fragment.  Most of the boiler plate is handled for you such as:
 * <p>
 * <ul>
 * <li>a category of {@link com.miritec.utils360.DialogPriorityManager.Category#NEWS}</li>
 * <li>button that handles a onClickListener</li>
 * </ul>
 * <p>
 * Implement the abstract methods in the subclass and you should be off to the races.
 */
public abstract class BasePromoDialogFragment extends PriorityDialogFragment {

    /**
     * The illustration image displayed
     *
     * @return the drawable resource id
     */
    protected abstract int getIllustrationImageResource();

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
     * The style is set in onCreate because DialogFragment applies it only when the dialog is
     * created afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, R.style.FramelessDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain illustration_image, title_text, body_text and action_button; a
        // missing id yields null and fails here.
        View v = inflater.inflate(R.layout.base_promo_dialog, container, false);

        ((ImageView) v.findViewById(R.id.illustration_image)).setImageResource(getIllustrationImageResource());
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
        // Promo dialogs are ranked in the NEWS category, unlike share dialogs.
        return DialogPriorityManager.Category.NEWS;
    }
}
