/*
 * One page of a paged introduction. newInstance packs six resource ids and a last-page flag into
 * the fragment's arguments. onAttach copies them into fields and casts the host activity to the
 * close listener. onCreateView then inflates the layout, binds the views and applies the ids to
 * them. The framework calls onAttach before onCreateView, so the fields are filled by the time the
 * views are populated. The close icon is shown only on the page flagged as last, and tapping it
 * calls the host's onClickClose.
 */
package com.miritec.android.premium.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.BaseFragment;
import com.miritec.android.shared.utils.L360Log;

public class PremiumPlusFUEFragment extends BaseFragment {

    private static final String TAG = "PremiumPlusFUEFragment";

    /**
     * The host activity, cast in onAttach; the close icon's click is forwarded to it.
     */
    private PremiumFUEListener listener;

    @BindView(R.id.top_image)
    ImageView topImage;

    @BindView(R.id.header_text)
    TextView headerText;

    @BindView(R.id.text_layout)
    LinearLayout textLayout;

    @BindView(R.id.title_text)
    TextView titleText;

    @BindView(R.id.message_body)
    TextView messageText;

    @BindView(R.id.icon)
    ImageView icon;

    @BindView(R.id.back_icon)
    ImageView closeBtn;

    /**
     * Copied from the arguments in onAttach and read in onCreateView; the six ints are resource
     * ids, not values.
     */
    private int imageId;
    private int iconId;
    private int headerId;
    private int titleId;
    private int messageId;
    private int colorId;
    private boolean isLastPosition;

    /**
     * The keys written here must match the ones read back in onAttach. Keeping the values in
     * arguments lets them survive the framework recreating the fragment.
     */
    public static PremiumPlusFUEFragment newInstance(int imageId, int iconId, int headerId, int titleId,
                                                     int messageId, int colorId, boolean isLastPosition) {
        PremiumPlusFUEFragment viewPagerFragment = new PremiumPlusFUEFragment();
        Bundle args = new Bundle();
        args.putInt("imageId", imageId);
        args.putInt("iconId", iconId);
        args.putInt("headerId", headerId);
        args.putInt("titleId", titleId);
        args.putInt("messageId", messageId);
        args.putInt("colorId", colorId);
        args.putBoolean("isLastPosition", isLastPosition);
        viewPagerFragment.setArguments(args);
        return viewPagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.premium_plus_fue, container, false);
        ButterKnife.bind(this, view);

        // Each id is resolved as a resource of a fixed kind: drawables for the two images, a
        // colour for the text block and strings for the three texts. An id of the wrong kind fails
        // here.
        topImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), imageId));
        icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), iconId));
        textLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), colorId));
        headerText.setText(headerId);
        titleText.setText(titleId);
        messageText.setText(messageId);

        // Visibility is only ever switched on, so pages not flagged as last keep whatever
        // visibility the layout gives back_icon.
        if (isLastPosition) {
            closeBtn.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the host does not implement PremiumFUEListener, the cast failure is only logged and
        // listener keeps its previous value.
        try {
            listener = (PremiumFUEListener) getActivity();
        } catch (ClassCastException e) {
            L360Log.logError(TAG, "Activity must implement PremiumFUEListener");
        }

        // Requires arguments set through newInstance; a key that is absent reads back as 0 or
        // false.
        Bundle args = getArguments();
        imageId = args.getInt("imageId");
        iconId = args.getInt("iconId");
        headerId = args.getInt("headerId");
        titleId = args.getInt("titleId");
        messageId = args.getInt("messageId");
        colorId = args.getInt("colorId");
        isLastPosition = args.getBoolean("isLastPosition");
    }

    /**
     * Bound to back_icon by the binding class, which calls this on a click.
     */
    @OnClick(R.id.back_icon)
    void onClose() {
        listener.onClickClose();
    }

    /**
     * Both base-class hooks are left empty: intents trigger no refresh, and the fragment listens
     * for no actions.
     */
    @Override
    protected void invalidateData(Intent intent) {
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }

    /**
     * Implemented by the host activity to react when the last page is closed.
     */
    public interface PremiumFUEListener {
        void onClickClose();
    }
}
