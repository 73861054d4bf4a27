/*
 * Carries feature-flag operations over a ContentProvider's call() channel instead of its row-based
 * query and update interface. Each nested operation class pairs a static callMethod, used on the
 * client side to pack arguments into a Bundle and send them through ContentResolver.call, with a
 * handleCall that runs inside the provider, unpacks the same keys and forwards to a shared
 * FeaturesImplBase. The method name sent by callMethod is the nested class's fully qualified name,
 * which is also the key initMethodMap registers each instance under, so both sides meet through
 * the class itself. call() looks up that name and delegates, which requires a subclass to run
 * initMethodMap before any call arrives. When a call fails or gets no reply, each client helper
 * falls back to its own default value.
 */
package com.miritec.android.shared.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not abstract itself, so on its own it answers every call with the unknown-method path until a
 * subclass fills the map.
 */
public class DataProviderBase extends ContentProvider{
    public static final String LOG_TAG = "DataProviderBase";

    /**
     * Keyed by ProviderMethod class name; stays null until initMethodMap runs, and each later
     * initMethodMap call replaces it with a new map.
     */
    HashMap<String, ProviderMethod> methodMap;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The method string arrives exactly as a client's callMethod sent it, so it matches only
        // names registered through addNewMethod.
        ProviderMethod call = methodMap.get(method);
        if (call != null) {
            return call.handleCall(arg, extras);
        }
        // An unknown name is reported through Preconditions.fail and the error log, then handed to
        // ContentProvider's default call, which returns null; every client helper treats a null
        // reply as no answer.
        String error = "Feature method not found in the method map";
        Preconditions.fail(error);
        L360Log.logError(LOG_TAG, error);
        return super.call(method, arg, extras);
    }

    /**
     * Registers one instance of each of the eleven operations, all sharing this provider's context
     * and the given featuresImpl; a new operation needs both a nested class and a line here, or
     * call() will not find it.
     */
    protected void initMethodMap(FeaturesImplBase featuresImpl){
        Context context = getContext();
        methodMap = new HashMap<>();
        addNewMethod(new InitializeMethod(context, featuresImpl));
        addNewMethod(new IsInitializedMethod(context, featuresImpl));
        addNewMethod(new GetMethod(context, featuresImpl));
        addNewMethod(new UpdateMethod(context, featuresImpl));
        addNewMethod(new ClearMethod(context, featuresImpl));
        addNewMethod(new GetDebugExperimentsEnabledMethod(context, featuresImpl));
        addNewMethod(new ToggleDebugMethod(context, featuresImpl));
        addNewMethod(new SetDebugExperimentMethod(context, featuresImpl));
        addNewMethod(new GetSupportedDebugExperimentValuesMethod(context, featuresImpl));
        addNewMethod(new GetCurrentDebugExperimentValueMethod(context, featuresImpl));
        addNewMethod(new GetDebugExperimentsListMethod(context, featuresImpl));
    }

    private void addNewMethod(ProviderMethod method){
        // Keying by getClass().getName() ties the lookup key to the same name callMethod sends, so
        // renaming or moving a nested class keeps both sides matched; registering two instances of
        // one class keeps only the last.
        methodMap.put(method.getClass().getName(), method);
    }

    /**
     * Returns true without building the method map; DataProvider overrides this to call
     * initMethodMap.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Row-based access is unsupported: queries and type lookups yield null, and insert, update and
     * delete report nothing changed.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * One call() operation: handleCall receives the arg string and extras Bundle as given to
     * call(), and the Bundle it returns goes back to the client, with null meaning no result.
     */
    protected abstract static class ProviderMethod{

        protected final Context context;

        ProviderMethod(Context context){
            this.context = context;
        }

        public abstract Bundle handleCall(String arg, Bundle extras);
    }

    /**
     * Adds the FeaturesImplBase that every feature operation forwards to; it is the same instance
     * for all operations registered by one initMethodMap call.
     */
    private static abstract class FeaturesMethod extends ProviderMethod{
        protected final FeaturesImplBase features;

        FeaturesMethod(Context context, FeaturesImplBase featuresImpl){
            super(context);
            this.features = featuresImpl;
        }
    }

    protected static class InitializeMethod extends FeaturesMethod{

        private static final String EXTRA_PARAM_JSON_OBJECT = "EXTRA_PARAM_JSON_OBJECT";

        /**
         * Sends the JSON as its string form because a Bundle holds strings, not JSONObject; an
         * IllegalArgumentException from ContentResolver.call, as thrown when no provider answers
         * the URI, is swallowed, so initialization then silently does not happen.
         */
        static void callMethod(Context context, JSONObject data){

            final Bundle args = new Bundle();
            args.putString(EXTRA_PARAM_JSON_OBJECT, data.toString());
            try {
                context.getContentResolver().call(FeaturesContract.getUri(context),
                        InitializeMethod.class.getName(), null, args);
            }catch(IllegalArgumentException e){}
        }

        InitializeMethod(Context context, FeaturesImplBase featuresImpl) {
            super(context, featuresImpl);
        }

        @Override
        public Bundle handleCall(String arg, Bundle extras) {
            JSONObject data;
            try {
                data = new JSONObject(extras.getString(EXTRA_PARAM_JSON_OBJECT));
            } catch (JSONException e) {
                L360Log.logError(LOG_TAG, e.getMessage());
                return null;
            }
            features.initialize(data);

            return null;
        }
    }

    protected static class IsInitializedMethod extends FeaturesMethod{

        static final String EXTRA_RETURN_IS_INITIALIZED = "EXTRA_RETURN_IS_INITIALIZED";

        /**
         * A swallowed exception and a null reply both read as false, as does a reply lacking the
         * key, since getBoolean defaults to false.
         */
        static boolean callMethod(Context context){
            Bundle retVal;
            try {
                retVal = context.getContentResolver().call(FeaturesContract.getUri(context),
                        IsInitializedMethod.class.getName(), null, null);
            }catch(IllegalArgumentException e){
                retVal = null;
            }
            return retVal != null && retVal.getBoolean(EXTRA_RETURN_IS_INITIALIZED);
        }

        IsInitializedMethod(Context context, FeaturesImplBase featuresImpl) {
            super(context, featuresImpl);
        }

        @Override
        public Bundle handleCall(String arg, Bundle extras) {
            // The answer must travel in a Bundle, so the boolean is wrapped under the key
            // callMethod reads back.
            final boolean retVal = features.isInitialized();

            Bundle retBundle = new Bundle();
            retBundle.putBoolean(EXTRA_RETURN_IS_INITIALIZED, retVal);

            return retBundle;
        }
    }

    protected static class GetMethod extends FeaturesMethod{

        private static final String EXTRA_PARAM_FEATURE_NAME = "EXTRA_PARAM_FEATURE_NAME";
        private static final String EXTRA_PARAM_CIRCLE_ID = "EXTRA_PARAM_CIRCLE_ID";
        private static final String EXTRA_RETURN_FLAG = "EXTRA_RETURN_FLAG";

        /**
         * Returns -1 when there is no reply at all; a reply that lacks the key would instead give
         * getInt's default of 0.
         */
        static int callMethod(Context context,
                              String featureName,
                              String circleId){
            final Bundle args = new Bundle();
            args.putString(EXTRA_PARAM_FEATURE_NAME, featureName);
            args.putString(EXTRA_PARAM_CIRCLE_ID, circleId);
            Bundle retVal;
            try{
                retVal = context.getContentResolver().call(FeaturesContract.getUri(context),
                        GetMethod.class.getName(), null, args);
            }catch(IllegalArgumentException e){
                retVal = null;
            }
            if(retVal == null){
                // No answer from the provider
                return -1;
            }else {
                return retVal.getInt(EXTRA_RETURN_FLAG);
            }
        }

        GetMethod(Context context, FeaturesImplBase featuresImpl) {
            super(context, featuresImpl);
        }

        @Override
        public Bundle handleCall(String arg, Bundle extras) {
            final String featureName = extras.getString(EXTRA_PARAM_FEATURE_NAME);
            final String id = extras.getString(EXTRA_PARAM_CIRCLE_ID);

            final Bundle retBundle = new Bundle();
            // A null or empty circle id picks the one-argument overload: for example ("x", "")
            // calls getFlag("x"), while ("x", "c1") calls getFlag("x", "c1").
            if(TextUtils.isEmpty(id)){
                retBundle.putInt(EXTRA_RETURN_FLAG, features.getFlag(featureName));
            }else{
                retBundle.putInt(EXTRA_RETURN_FLAG, features.getFlag(featureName, id));
            }

            return retBundle;
        }
    }

    protected static class UpdateMethod extends FeaturesMethod{

        /**
         * Its text equals InitializeMethod's JSON key, which does not clash because every call
         * builds its own Bundle.
         */
        private static final String EXTRA_PARAM_FORCE_UPDATE = "EXTRA_PARAM_JSON_OBJECT";
        private static final String EXTRA_PARAM_UPDATE_LISTENER = "EXTRA_PARAM_UPDATE_LISTENER";

        /**
         * The listener travels in the extras as a Serializable; the call result is ignored and an
         * IllegalArgumentException is swallowed, so a failed call never invokes the listener from
         * here.
         */
        static void callMethod(Context context, boolean forceUpdate,
                               FeaturesContract.FeaturesUpdatedListener listener){

            final Bundle args = new Bundle();
            args.putBoolean(EXTRA_PARAM_FORCE_UPDATE, forceUpdate);
            args.putSerializable(EXTRA_PARAM_UPDATE_LISTENER, listener);
            try {
                context.getContentResolver().call(FeaturesContract.getUri(context),
                        UpdateMethod.class.getName(), null, args);
            }catch(IllegalArgumentException e){}
        }

        UpdateMethod(Context context, FeaturesImplBase featuresImpl) {
            super(context, featuresImpl);
        }

        @Override
        public Bundle handleCall(String arg, Bundle extras) {
            final boolean forceUpdate = extras.getBoolean(EXTRA_PARAM_FORCE_UPDATE);

            // A value of the wrong type is logged and dropped, and update still runs with
            // forceUpdate but with a null listener; a missing entry also gives null.
            FeaturesContract.FeaturesUpdatedListener listener = null;
            try {
                listener = (FeaturesContract.FeaturesUpdatedListener)extras
                        .getSerializable(EXTRA_PARAM_UPDATE_LISTENER);
            }catch(ClassCastException e){
                L360Log.logError(LOG_TAG, e.getMessage(), e);
            }
            features.update(forceUpdate, listener);

            return null;
        }
    }

    protected static class ClearMethod extends FeaturesMethod{
        /**
         * Sends no arguments; features.clear runs in the provider, and a failed call is swallowed
         * like the other void helpers.
         */
        static void callMethod(Context context){
            try {
                context.getContentResolver().call(FeaturesContract.getUri(context),
                        ClearMethod.class.getName(), null, null);
            }catch(IllegalArgumentException e){}
        }

        ClearMethod(Context context, FeaturesImplBase featuresImpl) {
            super(context, featuresImpl);
        }

        @Override
        public Bundle handleCall(String arg, Bundle extras) {
            features.clear();

            return null;
        }
    }

    protected static class GetDebugExperimentsEnabledMethod extends FeaturesMethod{

        private static final String EXTRA_RETURN_IS_ENABLED = "EXTRA_RETURN_IS_ENABLED";

        /**
         * Failure, a null reply or a missing key all yield false, the explicit default passed to
         * getBoolean.
         */
        static boolean callMethod(Context context){
            Bundle retVal;
            try {
                retVal = context.getContentResolver().call(FeaturesContract.getUri(context),
                        GetDebugExperimentsEnabledMethod.class.getName(), null, null);
            }catch(IllegalArgumentException e){
                retVal = null;
            }
            return retVal!=null && retVal.getBoolean(EXTRA_RETURN_IS_ENABLED, false);
        }

        GetDebugExperimentsEnabledMethod(Context context, FeaturesImplBase featuresImpl) {
            super(context, featuresImpl);
        }

        @Override
        public Bundle handleCall(String arg, Bundle extras) {
            // Read in the provider and wrapped under the key callMethod reads back.
            final boolean retVal = features.getDebugExperimentEnabled();

            Bundle retBundle = new Bundle();
            retBundle.putBoolean(EXTRA_RETURN_IS_ENABLED, retVal);

            return retBundle;
        }
    }

    protected static class ToggleDebugMethod extends FeaturesMethod{

        private static final String EXTRA_PARAM_ENABLE = "EXTRA_PARAM_ENABLE";

        /**
         * An absent EXTRA_PARAM_ENABLE on the provider side would read as false, so the boolean is
         * always put explicitly.
         */
        static void callMethod(Context context, boolean enable){
            //Enable or disable debug experiments
            final Bundle args = new Bundle();
            args.putBoolean(EXTRA_PARAM_ENABLE, enable);
            try {
                context.getContentResolver().call(FeaturesContract.getUri(context),
                        ToggleDebugMethod.class.getName(), null, args);
            }catch(IllegalArgumentException e){}
        }

        ToggleDebugMethod(Context context, FeaturesImplBase featuresImpl) {
            super(context, featuresImpl);
        }

        @Override
        public Bundle handleCall(String arg, Bundle extras) {
            features.setDebugExperimentEnabled(extras.getBoolean(EXTRA_PARAM_ENABLE));

            return null;
        }
    }

    protected static class SetDebugExperimentMethod extends FeaturesMethod{

        private static final String EXTRA_EXPERIMENT_NAME = "EXTRA_EXPERIMENT_NAME";
        private static final String EXTRA_EXPERIMENT_VALUE = "EXTRA_EXPERIMENT_VALUE";

        /**
         * Name and value go under separate keys in one Bundle; handleCall passes them straight to
         * setDebugExperimentValue, and a failed call is swallowed.
         */
        static void callMethod(Context context, String experimentName, int experimentValue){
            //Set debug experiment
            final Bundle args = new Bundle();
            args.putString(EXTRA_EXPERIMENT_NAME, experimentName);
            args.putInt(EXTRA_EXPERIMENT_VALUE, experimentValue);
            try {
                context.getContentResolver().call(FeaturesContract.getUri(context),
                        SetDebugExperimentMethod.class.getName(), null, args);
            }catch(IllegalArgumentException e){}
        }

        SetDebugExperimentMethod(Context context, FeaturesImplBase featuresImpl) {
            super(context, featuresImpl);
        }

        @Override
        public Bundle handleCall(String arg, Bundle extras) {
            features.setDebugExperimentValue(extras.getString(EXTRA_EXPERIMENT_NAME),
                    extras.getInt(EXTRA_EXPERIMENT_VALUE));

            return null;
        }
    }

    protected static class GetSupportedDebugExperimentValuesMethod extends FeaturesMethod{

        private static final String EXTRA_EXPERIMENT_NAME = "EXTRA_EXPERIMENT_NAME";
        private static final String EXTRA_EXPERIMENT_VALUES = "EXTRA_EXPERIMENT_VALUES";

        /**
         * The Bundle carries a primitive int[] while callers get Integer[], so values are boxed
         * one by one; for example a reply of {1, 3} becomes Integer[]{1, 3}, and a failed call or
         * a reply without the array yields an empty array.
         */
        static Integer[] callMethod(Context context, String experimentName){
            final Bundle args = new Bundle();
            args.putString(EXTRA_EXPERIMENT_NAME, experimentName);
            Bundle retVal;
            try {
                retVal = context.getContentResolver().call(FeaturesContract.getUri(context),
                        GetSupportedDebugExperimentValuesMethod.class.getName(), null, args);
            }catch(IllegalArgumentException e){
                retVal = null;
            }
            int[] experimentValues = retVal != null ? retVal.getIntArray(EXTRA_EXPERIMENT_VALUES)
                                                    : new int[0];

            Integer[] retArray = new Integer[0];
            if(experimentValues != null){
                retArray = new Integer[experimentValues.length];
                for(int i = 0; i < experimentValues.length; i++){
                    retArray[i] = experimentValues[i];
                }
            }
            return retArray;
        }

        GetSupportedDebugExperimentValuesMethod(Context context, FeaturesImplBase featuresImpl) {
            super(context, featuresImpl);
        }

        @Override
        public Bundle handleCall(String arg, Bundle extras) {
            // Unboxes the Integer[] from features into an int[] for putIntArray, the reverse of
            // callMethod's conversion; an empty result sends an empty array.
            Integer[] intValues = features
                    .getSupportedDebugExperimentValues(extras.getString(EXTRA_EXPERIMENT_NAME));

            Bundle retBundle = new Bundle();
            int[] experimentValues = new int[intValues.length];
            for(int i = 0; i < intValues.length; i++){
                experimentValues[i] = intValues[i];
            }
            retBundle.putIntArray(EXTRA_EXPERIMENT_VALUES, experimentValues);

            return retBundle;
        }
    }

    protected static class GetCurrentDebugExperimentValueMethod extends FeaturesMethod{

        private static final String EXTRA_EXPERIMENT_NAME = "EXTRA_EXPERIMENT_NAME";
        private static final String EXTRA_EXPERIMENT_VALUE = "EXTRA_EXPERIMENT_VALUE";

        /**
         * A failed call returns 0, the same value getInt gives for a missing key, so a caller
         * cannot tell no answer apart from a stored 0.
         */
        static int callMethod(Context context, String experimentName){
            final Bundle args = new Bundle();
            args.putString(EXTRA_EXPERIMENT_NAME, experimentName);
            Bundle retVal;
            try {
                retVal = context.getContentResolver().call(FeaturesContract.getUri(context),
                        GetCurrentDebugExperimentValueMethod.class.getName(), null, args);
            }catch(IllegalArgumentException e){
                retVal = null;
            }
            return retVal != null ? retVal.getInt(EXTRA_EXPERIMENT_VALUE)
                                  : 0;
        }

        GetCurrentDebugExperimentValueMethod(Context context, FeaturesImplBase featuresImpl) {
            super(context, featuresImpl);
        }

        @Override
        public Bundle handleCall(String arg, Bundle extras) {
            // Only the experiment name crosses from the client; the value is looked up in the
            // provider and sent back under EXTRA_EXPERIMENT_VALUE.
            int intValue = features
                    .getCurrentDebugExperimentValue(extras.getString(EXTRA_EXPERIMENT_NAME));

            Bundle retBundle = new Bundle();
            retBundle.putInt(EXTRA_EXPERIMENT_VALUE, intValue);

            return retBundle;
        }
    }

    protected static class GetDebugExperimentsListMethod extends FeaturesMethod{

        private static final String EXTRA_EXPERIMENT_LIST = "EXTRA_EXPERIMENT_LIST";

        /**
         * A failed call returns an empty array, but a reply carrying a null array passes that null
         * through to the caller.
         */
        static String[] callMethod(Context context){
            Bundle retVal;
            try {
                retVal = context.getContentResolver().call(FeaturesContract.getUri(context),
                        GetDebugExperimentsListMethod.class.getName(), null, null);
            }catch(IllegalArgumentException e){
                retVal = null;
            }
            return retVal != null ? retVal.getStringArray(EXTRA_EXPERIMENT_LIST)
                    : new String[0];
        }

        GetDebugExperimentsListMethod(Context context, FeaturesImplBase featuresImpl) {
            super(context, featuresImpl);
        }

        @Override
        public Bundle handleCall(String arg, Bundle extras) {
            // Whatever array features returns, null included, is stored as is under
            // EXTRA_EXPERIMENT_LIST for callMethod to read.
            String[] experiments = features.getDebugExperimentsList();

            Bundle retBundle = new Bundle();
            retBundle.putStringArray(EXTRA_EXPERIMENT_LIST, experiments);

            return retBundle;
        }
    }
}
