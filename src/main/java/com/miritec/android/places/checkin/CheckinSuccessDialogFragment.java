/*
 * Shows the result dialog after a check-in or panic alert: it reads the current member's location
 * from CirclesManager, fills in the address and accuracy, and starts a MapSnapshotTask that
 * downloads a static map sized to the map view and draws the member's pin on it. messageType, set
 * by the caller before the dialog is shown, makes setupButtons pick either the panic texts with an
 * emergency-call button or the check-in texts. The address listener and the map task both write
 * into rootView, so onDestroyView cancels them.
 */
package com.miritec.android.places.checkin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.map.MemberPinDrawable;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.shared.PhotoCache;
import com.miritec.android.shared.StaticMaps;
import com.miritec.android.shared.base.BaseTransparentDialogFragment;
import com.miritec.android.shared.utils.I18nPhoneUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.DialogPriorityManager;
import com.miritec.utils360.units.UnitConverter;

public class CheckinSuccessDialogFragment extends BaseTransparentDialogFragment {
    private Context context;
    private View rootView;

    private MapSnapshotTask mapTask;
    private MapLocation location;

    /**
     * A value of 2 selects the panic texts in setupButtons; any other value selects the check-in
     * texts, including the default 0 when setMessageType is never called.
     */
    private int messageType;

    public void setMessageType(int type) {
        messageType = type;
    }

    /**
     * Ignores the address passed in and re-reads the member's multi-line address from
     * CirclesManager, so the shown text comes from the member model.
     */
    private MapLocation.AddressListener addressListener = new MapLocation.AddressListener() {
        @Override
        public void onAddressUpdate(String address) {
            FamilyMember me = CirclesManager.getInstance(context).getMeFamilyMember();
            TextView location = (TextView) rootView.findViewById(R.id.location);
            location.setText(me.getAddress("\n"));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.PanicDialogFragment);
        setContentView(R.layout.successful_checkin_or_panic);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            FamilyMember me = CirclesManager.getInstance(context).getMeFamilyMember();
            location = me.getLocation();

            // Without a known location there is nothing to map, so the map animator and accuracy
            // panel are hidden. The method then returns before any task is created, which leaves
            // mapTask null.
            if (location == null) {
                rootView.findViewById(R.id.viewanim).setVisibility(View.GONE);
                rootView.findViewById(R.id.panel_accuracy).setVisibility(View.GONE);
                hideProgressBar();
                setupButtons();
                return rootView;
            } else {
                // A lookup is started only when the location has no address yet. The listener then
                // refreshes the text, and onDestroyView removes it.
                if (!location.isAddressSpecified()) {
                    location.startAddressUpdate(context, addressListener);
                }

                TextView address = (TextView) rootView.findViewById(R.id.location);
                address.setText(me.getAddress("\n"));
            }

            TextView accuracy = (TextView) rootView.findViewById(R.id.accuracy);
            accuracy.setText(UnitConverter.distanceInUnitsInt(mActivity, location.getAccuracy()));

            final ImageView mapview = (ImageView) rootView.findViewById(R.id.checkinMapview);
            // The layout is measured with unspecified specs so the map view has a measured size
            // before layout. Its size inside the padding is then turned from pixels into
            // density-independent units and floored. For example, 660 px wide with 0 padding at
            // density 2.0 gives 330.
            rootView.findViewById(R.id.main_layout).measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int w = mapview.getMeasuredWidth() - mapview.getPaddingLeft() - mapview.getPaddingRight();
            int h = mapview.getMeasuredHeight() - mapview.getPaddingTop() - mapview.getPaddingBottom();
            w = (int) Math.floor(w / getResources().getDisplayMetrics().density);
            h = (int) Math.floor(h / getResources().getDisplayMetrics().density);
            mapTask = new MapSnapshotTask(me,
                    (float) location.getLatitude(),
                    (float) location.getLongitude(),
                    w,
                    h);
            mapTask.execute();
        } catch (Exception e) {
            hideProgressBar();
            L360Log.logError("SuccessSentDialogFragment", "Could not retrieve family member", e);
            e.printStackTrace();
        }

        setupButtons();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only a task that is still running is cancelled; a finished one has already delivered its
        // map.
        if (mapTask != null && mapTask.getStatus() == AsyncTask.Status.RUNNING) {
            mapTask.cancel(true);
        }

        // Whenever a location was read, its address listener is removed, whether or not a lookup
        // was started.
        if (location != null) {
            location.cancelAddressUpdate(context, addressListener);
        }
    }

    @Override
    public String getDialogId() {
        return null;
    }

    @Override
    public DialogPriorityManager.Category getCategory() {
        return null;
    }

    private void hideProgressBar() {
        View progressBar = rootView.findViewById(R.id.success_progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wires the close button and sets the texts for the message type. messageType must be set
     * before onCreateView runs, because it is read only here.
     */
    private void setupButtons() {
        View.OnClickListener closeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing is skipped while the host activity is finishing.
                if (!mActivity.isFinishing()) {
                    dismiss();
                }
            }
        };

        View closeBtn = rootView.findViewById(R.id.btn_close);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(closeListener);
        }

        TextView headerTv = (TextView) rootView.findViewById(R.id.header_text);
        TextView titleTv = (TextView) rootView.findViewById(butterknife.R.id.title);
        TextView enjoyTv = (TextView) rootView.findViewById(R.id.checkinLabel);
        Button policeBtn = (Button) rootView.findViewById(R.id.btnCallPolice);

        // 2 is the panic message type
        if (2 == messageType) {
            headerTv.setText(R.string.help_alert_sent);
            titleTv.setText(R.string.location_sharing_is_on);
            enjoyTv.setVisibility(View.GONE);
            if (policeBtn != null) {
                // The number is looked up once and used both in the button label and in the dial
                // URI.
                final String phoneNumber = I18nPhoneUtils.getEmergencyNumber(context);
                policeBtn.setText(getString(R.string.call_x, phoneNumber));
                policeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        String uri = "tel:" + phoneNumber;
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // places the call.
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);
                    }
                });
            }
            Metrics.logEvent("panic-success");
        } else {
            headerTv.setText(R.string.nice_work_eclamation);
            titleTv.setText(R.string.your_checkin_is_complete);
            enjoyTv.setText(R.string.checked_in_at);
            enjoyTv.setVisibility(View.GONE);
            // In the check-in case the close button takes the primary button style and loses its
            // margins, since the police button is hidden.
            closeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.grape_primary_button_background));
            ((ViewGroup.MarginLayoutParams) closeBtn.getLayoutParams()).setMargins(0, 0, 0, 0);
            if (policeBtn != null) {
                policeBtn.setVisibility(View.GONE);
            }
            Metrics.logEvent("checkin-success");
        }
    }

    /**
     * Downloads a static map at zoom 14 for the given point and size in the background, passing
     * the screen's densityDpi along. It then draws the member's pin on the map on the main thread.
     */
    private class MapSnapshotTask extends AsyncTask<Void, Void, Bitmap> {
        private float latitude;
        private float longitude;
        private FamilyMember member;
        private int dpi;
        private int width;
        private int height;

        public MapSnapshotTask(FamilyMember member, float latitude, float longitude, int w, int h) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.member = member;
            dpi = getResources().getDisplayMetrics().densityDpi;
            width = w;
            height = h;
        }

        protected Bitmap renderMap(Void... unused) {
            float zoom = 14.0f;
            return StaticMaps.downloadStaticMap(context, latitude, longitude, zoom, width, height, dpi);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return renderMap(voids);
        }

        protected void showMap(Bitmap result) {
            if (result != null) {
                final ImageView mapview = (ImageView) rootView.findViewById(R.id.checkinMapview);

                Bitmap markerBitmap = MemberPinDrawable.createMarkerBitmap(context, result, new PhotoCache(), member);
                // The downloaded map is recycled right after the marker bitmap is built from it;
                // only markerBitmap is set on the view.
                result.recycle();
                mapview.setImageBitmap(markerBitmap);
            }

            ViewAnimator viewAnimator = (ViewAnimator) rootView.findViewById(R.id.viewanim);
            // The animator moves off its first child even when the download returned null. It
            // advances only from index 0, so a repeated call never moves it further.
            if (viewAnimator.getDisplayedChild() == 0) {
                viewAnimator.showNext();
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showMap(result);
        }
    }

}
