package com.miritec.android.appsflyer.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.miritec.android.core.models.gson.Life360AdapterFactory;

import lombok.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo que contiene la información de atribución del usuario.
 *
 */
public abstract class AttributionData{

    /**
     * Representa el nombre de la fuente de medios.
     */
    public abstract String mediaSource();

    /**
     * Representa el nombre de la campaña que usó la fuente de medios.
     */
    public abstract String campaign();

    /**
     * Bandera que indica si el objeto ya se reportó a Platform o no.
     */
    public abstract  boolean isSentToPlatform();


    /**
     * Variable que determina la llave para los datos de atribución en shared preferences.
     */
    public static final String PREF_APPSFLYER_USER_ATTRIBUTTION_DATA_KEY = "PREF_APPSFLYER_USER_ATTRIBUTTION_DATA_KEY";

    /**
     * TAG para logs
     */
    private static final String TAG  = "AttributionData";

    /**
     * Shared preference file where the attribution data is stored
     */
    private static final String ATTRIBUTION_PREFERENCES_FILE = "user-attribution-preferences";

    /**
     * Llaves de las propiedades a reportar:
     */
    protected static final String METRIC_KEY_BASE_CIRCLE_MEMBER = "[AppsFlyerCircleMember]";
    /**
     * Each key is joined to the base with a space, e.g. "[AppsFlyerCircleMember] media source".
     */
    protected static final String METRIC_KEY_MEDIA_SOURCE = "media source";
    protected static final String METRIC_KEY_CAMPAIGN = "campaign";
    protected static final String FLAG_KEY_IS_SENT_TO_PLATFORM = "is sent to platform";





    /**
     * TypeAdapter para instanciar objetos de atribución  a partir de el modelo AutoValue <code>AttributionData</code>
     *
     * @param gson <code>Gson</code>
     */
    public static TypeAdapter<AttributionData> typeAdapter(Gson gson) {
        // The generated adapter leaves out null strings on write and skips null values on read.
        return new AutoValue_AttributionData.GsonTypeAdapter(gson);
    }

    /**
     * Crea una instancia de <code>AttributionData</code> apartir de un jsonString. 
     *
     * @param jsonString un string en formato json
     */
    public static AttributionData fromJson(String jsonString){
        // AttributionData is abstract, so Gson cannot build it by reflection. Parsing depends on
        // Life360AdapterFactory supplying an adapter for this type.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(Life360AdapterFactory.create())
                .create();
        return gson.fromJson(jsonString, AttributionData.class);
    }


    /**
     * guarda la información de la atribución o la elimina de las preferencias
     * si la información es null
     * @param context <code>Context</code>
     */
    public static void save(@NonNull Context context, AttributionData attributionData) {
        if (context == null) throw new NullPointerException("context");

        SharedPreferences preferences =
                context.getSharedPreferences(ATTRIBUTION_PREFERENCES_FILE, Context.MODE_PRIVATE);

        String dataToSave = null;
        if(attributionData != null){
            // Plain Gson serializes the runtime instance's fields (mediaSource, campaign,
            // isSentToPlatform) and omits nulls. This gives the same keys the generated adapter
            // reads back.
            Gson gson = new Gson();
            dataToSave = gson.toJson(attributionData);

        }
        // A null value removes the key, so get then returns null. apply writes to disk
        // asynchronously.
        preferences.edit().putString(PREF_APPSFLYER_USER_ATTRIBUTTION_DATA_KEY, dataToSave).apply();


    }

    /**
     * obtiene la información de atribución usuario desde las preferencias
     * @param context <code>Context</code>
     * @return <code>AttributionData</code>
     */
    public static AttributionData get(@NonNull Context context) {
        if (context == null) throw new NullPointerException("context");

        SharedPreferences preferences =
                context.getSharedPreferences(ATTRIBUTION_PREFERENCES_FILE, Context.MODE_PRIVATE);
        String jsonResponse = preferences.getString(PREF_APPSFLYER_USER_ATTRIBUTTION_DATA_KEY, null);
        // A missing key means no attribution has been stored.
        if (jsonResponse == null) {
            return null;
        }

        return AttributionData.fromJson(jsonResponse);
    }


    /**
     * crea un objeto JSON con las propiedades de usuario relacionadas a la atribucion.
     *
     * @return <code>JSONObject</code>
     */
    public JSONObject getUserPropertiesJson() {

        JSONObject json = new JSONObject();
        try {
            // e.g. "[AppsFlyerCircleMember] campaign" maps to campaign().
            json.put(METRIC_KEY_BASE_CIRCLE_MEMBER + " " + METRIC_KEY_MEDIA_SOURCE, mediaSource());
            json.put(METRIC_KEY_BASE_CIRCLE_MEMBER + " " + METRIC_KEY_CAMPAIGN, campaign());
            json.put(METRIC_KEY_BASE_CIRCLE_MEMBER + " " + FLAG_KEY_IS_SENT_TO_PLATFORM, isSentToPlatform());
        } catch (JSONException e) {
            //Nunca se atraparía este catch.
        }
        return json;
    }



    /**
     * Crea una instancia
     */
    public static AttributionData create(String mediaSource,
                                         String campaign, boolean isSentToPlatform){
        return new AutoValue_AttributionData(mediaSource, campaign, isSentToPlatform);
    }


    /**
     * Formatea la información en un string, utilizado solamente para logging.
     *
     * @return <code>String</code>
     */
    public String toString() {
        return new String("mediaSource: " + mediaSource() + " campaign: " + campaign() +  "isSentToPlatform: " + isSentToPlatform());
    }

    /**
     * compara el objeto que está recibiendo contra el objeto actual para validar
     * si información semejante
     * @param newAttributionData <code>AttributionData</code>
     */
    public boolean compareData(AttributionData newAttributionData) {
        // Matches on media source and campaign only; the sent flag is ignored. A null argument
        // gives false.
        return newAttributionData != null
                && mediaSource().equals(newAttributionData.mediaSource())
                && campaign().equals(newAttributionData.campaign());
    }

}
