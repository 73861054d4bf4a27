package com.miritec.android.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.miritec.android.appsflyer.model.AttributionData;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.Metrics;

import java.util.Map;

import lombok.NonNull;

/**
 * The conversion listener receives the conversion tracking data.
 *
 */
public class ConversionDataListener implements AppsFlyerConversionListener {

    private Context context;

    public ConversionDataListener(@NonNull Context context) {
        if (context == null) throw new NullPointerException("context");
        this.context = context;
    }


    /**
     * For non-organic installs, saves media source and campaign as unreported only when they
     * differ from the stored record, so an unchanged record keeps its sent flag. Any other status
     * clears the stored record.
     */
    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
        String conversionDataType = (String) conversionData.get("af_status");
        if("Non-organic".equalsIgnoreCase(conversionDataType)) {



            String mediaSource = (String) conversionData.get("media_source");
            String campaign = (String) conversionData.get("campaign");

            String mediaSourceLog = "media-source = " + mediaSource;
            String campaignLog = "campaign = " +  campaign;

            AttributionData appsFlyerAttributionData = AttributionData.create(mediaSource, campaign, false);
            AttributionData localAttributionData = AttributionData.get(context);
            // compareData is false when nothing is stored, so the first non-organic conversion is
            // always saved.
            boolean isEqual = appsFlyerAttributionData.compareData(localAttributionData);

            //si no existe informacion de atribucion local o es distinta a la recibida, se guarda como
            // no reportada a platform; si coincide (isEqual == true) no se hace nada
            if(!isEqual) {
                // Only these three sources are passed on to Metrics as the media source.
                if (mediaSource.equals("Facebook Ads") || mediaSource.equals("Twitter") || mediaSource.equals("snapchat_int")) {
                    Metrics.setMediaSource(mediaSource);
                }

                AttributionData attributionData = AttributionData.create(mediaSource, campaign, false);
                AttributionData.save(context, attributionData);
                PaidAcqReporterService.enqueue(context);
                Metrics.logEvent("appsflyer-install-internal-validation", "conversion_data_type", conversionDataType,
                        "media_source", mediaSource);
            }
        } else {
            // solo se borra la informacion de atribucion en preferences
            // si la feature testMockInstall está desactivada.
            if (!Features.isEnabled(context, "testMockInstall", null)) {
                // Saving null removes the stored record. With testMockInstall enabled the record
                // is kept.
                AttributionData.save(context, null);
            }
        }
    }

    /**
     * Errors only build a message here; no stored state changes.
     */
    @Override
    public void onConversionDataFail(String errorMessage) {
        String conversionDataErrorLog = "error getting conversion data: " + errorMessage;
    }

    /**
     * App-open (deep link) attribution is not used by this listener.
     */
    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
    }

}
