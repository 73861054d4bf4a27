/*
 * Shows the chosen telephone country code as text and opens a country chooser dialog when tapped.
 * init, called from every constructor, builds the dialog around a CountryCodeAdapter that reports
 * picks back through onCountryCodeSelected, and seeds the selection from the device's region. Each
 * selection change goes through setCountry. That method rejects an empty region or a non-positive
 * code, replaces selectedCountry while keeping the earlier country name, and redraws the text.
 * Before any valid selection, the getters return 0 or null.
 */
package com.miritec.android.widget;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.miritec.android.core.models.gson.CountryCodeAdapter;
import com.miritec.android.core.models.gson.CountryCodeAdapter.CountryCodeSet;
import com.miritec.android.shared.utils.I18nPhoneUtils;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.Locale;

public class CountryCodeSelectorWidget extends TextView implements
        CountryCodeAdapter.CountryCodeSelectedListener {

    /**
     * Created once in init and reused for every tap; the same instance is dismissed when a country
     * is picked.
     */
    private Dialog dialog;
    private CountryCodeSet selectedCountry;
    private boolean showRegionCode;

    public CountryCodeSelectorWidget( final Context context ) {
        super( context );
        init();
    }

    public CountryCodeSelectorWidget( final Context context,
                                      final AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    public CountryCodeSelectorWidget( final Context context,
                                      final AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        init();
    }

    @TargetApi( 21 )
    public CountryCodeSelectorWidget( final Context context,
                                      final AttributeSet attrs, int defStyle, int defStyleRes ) {
        super( context, attrs, defStyle, defStyleRes );
        init();
    }

    private void init() {

        CountryCodeAdapter adapter = new CountryCodeAdapter( getContext(), this );
        dialog = createDialog( adapter );

        setOnClickListener( clickListener );
        // Runs inside the constructor, where showRegionCode is still false, so the initial text
        // always uses the plus-prefixed number form.
        setRegionCode( I18nPhoneUtils.getRegionCode( getContext() ) );

    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick( View v ) {
            dialog.show();
        }
    };

    private Dialog createDialog( CountryCodeAdapter adapter ) {
        Preconditions.checkNotNull( adapter );

        final LayoutInflater inflater = LayoutInflater.from( getContext() );
        final View dialogInteriorView = inflater.inflate(
                R.layout.country_chooser, null, false );


        if ( adapter != null ) {
            ListView lv = ( ListView ) dialogInteriorView.findViewById( R.id.country_chooser_listview );
            lv.setAdapter( adapter );
            // Scrolls the list to the adapter's selected row when the dialog is built.
            lv.setSelection( adapter.getSelectedPosition() );
        }

        return new AlertDialog.Builder( getContext() ).setView(
                dialogInteriorView ).setInverseBackgroundForced( true ).create();
    }

    @Override
    public void onCountryCodeSelected( final CountryCodeSet countryCodeSet ) {
        Preconditions.checkNotNull( countryCodeSet );
        // Dismissing first means the dialog closes even when the pick is rejected just below.
        if ( dialog.isShowing() )
            dialog.dismiss();

        if ( countryCodeSet == null || TextUtils.isEmpty( countryCodeSet.mRegionCode ) )
            return;

        selectedCountry = countryCodeSet;
        setCountry( countryCodeSet.mRegionCode, countryCodeSet.mCountryPhoneCode );
    }

    public int getCountryCode() {
        return selectedCountry != null ? selectedCountry.mCountryPhoneCode : 0;
    }

    public String getCountryName() {
        return selectedCountry != null ? selectedCountry.mCountryName : null;
    }

    public String getRegionCode() {
        return selectedCountry != null ? selectedCountry.mRegionCode : null;
    }

    public void setShowRegionCode( boolean showRegionCode ) {
        this.showRegionCode = showRegionCode;
    }

    /**
     * Upper-cases the region before the lookup; for example "us" becomes "US", which maps to 1. An
     * unknown region gives 0, which setCountry ignores.
     */
    public void setRegionCode( String regionCode ) {
        setCountry( regionCode.toUpperCase( Locale.ROOT ),
                PhoneNumberUtil.getInstance().getCountryCodeForRegion( regionCode.toUpperCase( Locale.ROOT ) ) );
    }

    public void setCountryCode(int countryCode) {
        // For codes shared by several regions the lookup returns one main region; for example 1
        // gives "US".
        setCountry( PhoneNumberUtil.getInstance().getRegionCodeForCountryCode( countryCode ), countryCode );
    }

    private void setCountry(String regionCode, int countryPhoneCode) {
        if ( TextUtils.isEmpty( regionCode ) || countryPhoneCode <= 0 )
            return;

        // The earlier name is carried over because only region and number are known here; after
        // onCountryCodeSelected this keeps the picked country's name, and a first selection gets
        // an empty name.
        if (selectedCountry != null) {
            selectedCountry = new CountryCodeSet( selectedCountry.mCountryName, regionCode, countryPhoneCode );
        } else {
            selectedCountry = new CountryCodeSet( "", regionCode, countryPhoneCode );
        }

        // showRegionCode only affects the text drawn by the next setCountry call; changing it does
        // not redraw.
        if ( showRegionCode ) {
            String s = getContext().getString(
                    R.string.country_code_selected_display,
                    regionCode, countryPhoneCode );
            setText( s );
        } else {
            // For example, code 44 is displayed as "+ 44", with a space after the plus.
            setText( "+ " + String.valueOf( selectedCountry.mCountryPhoneCode ) );
        }
    }


}
