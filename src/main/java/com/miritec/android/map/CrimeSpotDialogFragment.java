/*
 * Shows one crime's date and details in a dialog. Callers go through showCrimeInfo, which sets the
 * info before showing the fragment. onCreateView logs a metric, fills in a formatted date and
 * HTML-styled details, and dismisses the dialog when no info is present. When the view is
 * destroyed, it may offer the rate-app prompt.
 */
package com.miritec.android.map;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.belroria.android.friendlocator.R;
import com.miritec.android.map.models.CrimeInfo;
import com.miritec.android.premium.ui.PremiumDialogFragment;
import com.miritec.android.shared.RateAppDialog;
import com.miritec.android.shared.utils.Metrics;

import java.text.DateFormat;
import java.util.Date;

public class CrimeSpotDialogFragment extends PremiumDialogFragment {
    /**
     * The info is kept only in this field, not in fragment arguments, so a fragment recreated by
     * the system has null info and dismisses itself.
     */
    private CrimeInfo info;

    public static void showCrimeInfo(FragmentManager manager, CrimeInfo info) {
        CrimeSpotDialogFragment fragment = new CrimeSpotDialogFragment();
        fragment.setInfo(info);
        fragment.show(manager, null);
    }

    public void setInfo(CrimeInfo info) {
        this.info = info;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Metrics.logEvent("crime");
		View v = inflater.inflate(R.layout.crime_spot_dialog, container, true);
		
		if (info != null) {
			// The timestamp string is parsed as seconds and multiplied by 1000 to get
			// milliseconds, then formatted as a long date with a short time in the default locale.
			// A non-numeric value throws NumberFormatException.
			if (!TextUtils.isEmpty(info.getTimestamp())) {
				// Timestamp is in seconds
				String date = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(new Date(Long.parseLong(info.getTimestamp()) * 1000));
				TextView dateText = (TextView)v.findViewById(R.id.crime_date);
                dateText.setText(date);
			}
		      
			StringBuilder detailsText = new StringBuilder();
			
			if (!TextUtils.isEmpty(info.type)) {
				// The crime type is shown in bold and followed by ". " before the description.
				detailsText.append("<b>").append(info.type).append("</b>").append(". ");
			}
			
			if (!TextUtils.isEmpty(info.description)) {
			    // Line breaks are inserted before the "Resolution:" and "Pd District:" labels so
			    // each label starts a new line in the rendered HTML.
			    detailsText.append(info.description.replace("Resolution:", "<br/>Resolution:")
			                             .replace("Pd District:", "<br/>Pd District:"));
			}
			
			TextView crimeDetail = (TextView)v.findViewById(R.id.crime_detail);
			// If neither type nor description is set, the builder is empty and the detail text
			// ends up blank.
			crimeDetail.setText(Html.fromHtml(detailsText.toString()));
		} else {
		    this.dismiss();
		}
		return v;
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RateAppDialog.maybeShow(this.getActivity(), this.getFragmentManager());
    }

    @Override
    public String getDialogId() {
        return "CrimeSpotDialogFragment";
    }

}
