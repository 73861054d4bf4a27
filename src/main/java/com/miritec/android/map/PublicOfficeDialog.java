/*
 * Shows a map-spot dialog for a fire station, hospital or police office, with an icon chosen by
 * office type, the office name and an HTML address block. onStart fills the view and, if the
 * office has a valid location but no address yet, starts an address lookup whose callback rebuilds
 * the address HTML. After the view is destroyed, the rate-app prompt may be shown.
 */
package com.miritec.android.map;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.map.models.AbstractLocation;
import com.miritec.android.shared.RateAppDialog;
import com.miritec.android.shared.base.MapSpotDialogFragment;
import com.miritec.android.shared.utils.Metrics;

public class PublicOfficeDialog extends MapSpotDialogFragment {

    private PublicOffice office;

    /**
     * The office is set before show, so it is in place by the time onStart runs.
     */
    public static void showPublicOffice(FragmentManager fm, PublicOffice office){
        PublicOfficeDialog fragment = new PublicOfficeDialog();
        fragment.setOffice(office);
        fragment.show(fm, null);
    }

    public void setOffice(PublicOffice office) {
        this.office = office;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null office dismisses the dialog instead of showing empty content.
        if(office != null){
            if(office.hasValidLocation() && !office.isAddressSpecified()){
                // The callback ignores its arguments and rebuilds the HTML from the office fields,
                // so the address read is whatever the office object holds at that moment.
                office.startAddressUpdate(getActivity(), new AbstractLocation.AddressListener() {
                    @Override
                    public void onAddressUpdate(String address, LatLng position) {
                        setHtmlContent(buildAddressHtml());
                    }
                });
            }
            setupView();
        }else{
            dismiss();
        }
    }

    private void setupView(){
        int iconRes;
        // Any type other than fire or hospital, unknown ones included, falls back to the police
        // icon and metric.
        switch (office.type){
            case FIRE_OFFICE_TYPE:
                Metrics.logEvent("resources-fire");
                iconRes = R.drawable.dialog_fire;
                    break;
            case HOSPITAL_OFFICE_TYPE:
                Metrics.logEvent("resources-hospital");
                iconRes = R.drawable.dialog_hospital;
                break;
            default:
                Metrics.logEvent("resources-police");
                iconRes = R.drawable.dialog_police;
                break;
        }
        setup(iconRes, office.name, buildAddressHtml());
    }

    private String buildAddressHtml(){
        StringBuilder html = new StringBuilder();

        // Address1 always comes first; address2 follows after one line break and the separate
        // address field after a blank line, each only when non-empty. For example "1 Main St",
        // "Springfield" and an empty address give "1 Main St<br/>Springfield".
        html.append(office.getAddress1());
        if(!TextUtils.isEmpty(office.getAddress2())){
            html.append("<br/>")
                    .append(office.getAddress2());
        }
        if(!TextUtils.isEmpty(office.address)){
            html.append("<br/><br/>")
                    .append(office.address);
        }
        return html.toString();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs once this dialog's view has been torn down, so any rate prompt appears after
        // the dialog closes.
        RateAppDialog.maybeShow(getActivity(), getFragmentManager());
    }
}
