/*
 * Renders one page of the pager and turns its button taps into metric events and listener calls.
 * newInstance stores the image, header, message and position in the arguments, and onCreate copies
 * them into fields and casts the host activity to PremiumDialogListener. onCreateView then
 * inflates the layout, binds the views and fills them from those fields. The close tap always
 * closes. The next tap advances, except on position 2, where it closes.
 */
package com.miritec.android.premium.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belroria.android.friendlocator.R;
import com.miritec.android.premium.ui.PremiumPostPurchasePLUSActivity.PageState;
import com.miritec.android.premium.ui.PremiumPostPurchasePLUSActivity.PremiumPostPurchaseAdapter;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MetricsApi;

public class PremiumPostPurchasePLUSViewFragment extends Fragment {

    private static final String TAG = "PremiumPostPurchasePLUSViewFragment";

    @BindView(R.id.image_background) ImageView topImage;
    @BindView(R.id.header_text) TextView headerText;
    @BindView(R.id.body_text) TextView messageText;
    @BindView(R.id.next_button) Button nextButton;
    @BindView(R.id.dismiss_top) ImageView closeBtn;

    /**
     * These fields are copies of the arguments, set in onCreate before onCreateView reads them.
     */
    private int imageId;
    private int headerId;
    private int messageId;
    private int position;

    public interface PremiumDialogListener {
        void onClickNext();
        void onClickClose();
    }

    private PremiumDialogListener listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.premium_post_purchase_dialog_view, container, false);

        ButterKnife.bind(this, view);

        // Decodes the image resource into a Bitmap at full size and shows it in the top image.
        Bitmap bmImg = BitmapFactory.decodeResource(getContext().getResources(), this.imageId);
        topImage.setImageBitmap(bmImg);

        headerText.setText(headerId);
        messageText.setText(messageId);

        // The first slide is matched by its header string id, not by position. Because of the
        // else-if, a page with that header never gets the last-page button text. For example, the
        // history title at position 0 gets text size 18 and keeps its "Next" label.
        if (headerId == R.string.premium_fue_plus_history_title) {
            //Different header text size for the first slide only
            headerText.setTextSize(18);
            headerText.setLineSpacing(3.0f, 1.0f);
        }
        else if (this.position == PageState.THIRD_PAGE.getValue()) {
            // Last page. Change button text.
            nextButton.setText(getString(R.string.get_started_capitalized));
        }

        return view;
    }

    /**
     * Page data goes into the arguments bundle rather than a constructor, so it is restored when
     * the system recreates the fragment.
     */
    public static PremiumPostPurchasePLUSViewFragment newInstance(int imageId, int headerId, int messageId, int position) {
        PremiumPostPurchasePLUSViewFragment f = new PremiumPostPurchasePLUSViewFragment();

        Bundle args = new Bundle();
        args.putInt(PremiumPostPurchaseAdapter.IMAGE_ID, imageId);
        args.putInt(PremiumPostPurchaseAdapter.HEADER_ID, headerId);
        args.putInt(PremiumPostPurchaseAdapter.MESSAGE_ID, messageId);
        args.putInt(PremiumPostPurchaseAdapter.POSITION, position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the host does not implement the interface, the error is logged and listener stays
        // null.
        try {
            listener = (PremiumDialogListener) getActivity();
        }
        catch (ClassCastException e) {
            L360Log.logError(TAG, "Activity didn't implement PremiumDialogListener");
        }

        Bundle bundle = getArguments();
        imageId = bundle.getInt(PremiumPostPurchaseAdapter.IMAGE_ID);
        headerId = bundle.getInt(PremiumPostPurchaseAdapter.HEADER_ID);
        messageId = bundle.getInt(PremiumPostPurchaseAdapter.MESSAGE_ID);
        position = bundle.getInt(PremiumPostPurchaseAdapter.POSITION);
    }

    @OnClick(R.id.dismiss_top)
    void onClose() {
        MetricsApi.trackEvent(getContext(), "premium-fue-plus-action", "page", this.getPageMetricString(),  "action", "dismiss-x");
        listener.onClickClose();
    }

    @OnClick(R.id.next_button)
    void onNext() {
        // On position 2 the button acts as the finish button: it logs page "3" with
        // "dismiss-get-started" and closes instead of advancing.
        if (this.position == PageState.THIRD_PAGE.getValue()) {
            MetricsApi.trackEvent(getContext(), "premium-fue-plus-action", "page", "3",  "action", "dismiss-get-started");
            listener.onClickClose();
        } else {
            MetricsApi.trackEvent(getContext(), "premium-fue-plus-action", "page", this.getPageMetricString(),  "action", "click-next");
            listener.onClickNext();
        }
    }

    // Returns String for value of page for metric tracking
    public String getPageMetricString() {
        if (this.position == PageState.FIRST_PAGE.getValue()) {
            return "1";
        } else if (this.position == PageState.SECOND_PAGE.getValue()) {
            return "2";
        } else {
            return "3";
        }
    }
}
