/*
 * Keeps one shared instance that holds two Retrofit implementations of the API interface, built by
 * the same routine with the location flag set true and false. getPlatform, under the class lock,
 * builds both when either is missing or the auth token has changed, setting the shared base URL
 * and optional network manager first. Each build gets its own OkHttp client with an auth
 * interceptor, a response logger, the base interceptors and the network manager's interceptor,
 * plus a Gson with custom deserializers. The multipart helpers build parts for the avatar uploads,
 * and the nested interceptor picks the endpoints that use basic auth.
 */
package com.miritec.android.core.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.miritec.android.core.GsonDeserializers.BooleanDeserializer;
import com.miritec.android.core.GsonDeserializers.FamilyMemberDeserializer;
import com.miritec.android.core.GsonDeserializers.MapLocationDeserializer;
import com.miritec.android.core.GsonDeserializers.PlaceDeserializer;
import com.miritec.android.core.GsonDeserializers.PlaceTypeDeserializer;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.circlecodes.models.CircleCodeInfo;
import com.miritec.circlecodes.network.CircleCodeGsonAdapters.CircleCodeInfoDeserializer;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.File;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Life360Platform extends Life360PlatformBase
{
  /**
   * Created eagerly, and the private constructor leaves this as the only instance.
   */
  private static final Life360Platform INSTANCE = new Life360Platform();
  public static final String SMS_REQUEST_CODE_URL = "/sendValidationSms";
  /**
   * Both fields are rebuilt together by getPlatform and returned directly by the static getters.
   */
  private Life360Api apiInterface;
  private Life360Api apiInterfaceNoLocationData;
  
  private static Life360Platform getInstance()
  {
    return INSTANCE;
  }
  
  private Life360Platform() {}
  
  /**
   * Builds a new client and Retrofit instance on each call, so the two interfaces never share an
   * OkHttpClient.
   */
  private Life360Api createLife360Interface(Context context, boolean withLocationData)
  {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    // OkHttp runs application interceptors in the order they are added. Auth runs first, then the
    // response logger, then the base interceptors, and last the network manager's.
    builder.addInterceptor(constructAuthInterceptor(context, authToken, withLocationData));
    builder.addInterceptor(constructResponseInterceptor(context));
    super.addBaseInterceptors(context, builder);
    if (networkManager != null) {
      builder.addInterceptor(networkManager.getInterceptor());
    }
    // Retrofit requires the base URL to end in a slash, and it lets relative paths resolve beneath
    // it. A base ending in v3 becomes v3/, so circles resolves to v3/circles.
    Retrofit retrofit = new Retrofit.Builder().baseUrl((baseUrl == null ? getFallbackBaseUrl(context) : baseUrl) + "/").addConverterFactory(GsonConverterFactory.create(getGson())).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(builder.build()).build();
    return retrofit.create(Life360Api.class);
  }
  
  public static Life360Api getInterface(Context context)
  {
    return getPlatform(context).apiInterface;
  }
  
  public static Life360Api getInterfaceNoLocationData(Context context)
  {
    return getPlatform(context).apiInterfaceNoLocationData;
  }
  
  public static NetworkManager getNetworkManager(Context context)
  {
    return getPlatform(context).networkManager;
  }
  
  private String getFallbackBaseUrl(Context context)
  {
    String url = Features.isEnabledForAnyCircle(context, "cloudFront") ? "https://api.service.example/v3" : "https://api.service.example/v3";
    // In debug builds a stored preference overrides the URL, with its own default.
    return AppConfig.isDebug ? SettingsProvider.getString(context, "pref_key_debug_api_url", "https://api.service.example/v3") : url;
  }
  
  // Rebuilds both API interfaces when they are missing or the auth token has changed
  private static synchronized Life360Platform getPlatform(Context context)
  {
    Life360Platform instance = getInstance();
    Preconditions.checkNotNull(context);
    if (context != null)
    {
      // Checked on every call, so a token change after startup triggers a rebuild on the next
      // access.
      boolean authTokenChanged = instance.checkAuthToken(context);
      // The URL is read on each call but applied only when a rebuild happens.
      String url = getBaseUrl(context);
      if ((instance.apiInterface == null) || (instance.apiInterfaceNoLocationData == null) || (authTokenChanged))
      {
        // Set before the builds below, because createLife360Interface reads baseUrl.
        baseUrl = url;
        // The manager is replaced only when the feature is on for the active circle; otherwise the
        // previous one is kept.
        if (Features.isEnabledForActiveCircle(context, "networkManager")) {
          instance.networkManager = new NetworkManager(context);
        }
        // Both interfaces are rebuilt even when only one was null.
        instance.apiInterface = instance.createLife360Interface(context, true);
        instance.apiInterfaceNoLocationData = instance.createLife360Interface(context, false);
      }
    }
    return instance;
  }
  
  /**
   * Injected interfaces stay in use until getPlatform sees a null interface or a token change.
   * Passing null for either one forces a full rebuild on the next access.
   */
  public static void setInterfaces(Life360Api apiInterface, Life360Api apiInterfaceNoLocationData)
  {
    getInstance().apiInterface = apiInterface;
    getInstance().apiInterfaceNoLocationData = apiInterfaceNoLocationData;
    baseUrl = AppConfig.primaryKey;
  }
  
  /**
   * Builds a new Gson on each call, and this configuration parses every typed response.
   */
  public static Gson getGson()
  {
    com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
    // Boolean.TYPE is the primitive boolean, so this adapter applies to boolean fields, not to
    // boxed Boolean ones.
    builder.registerTypeAdapter(Boolean.TYPE, new BooleanDeserializer());
    builder.registerTypeAdapter(FamilyMember.class, new FamilyMemberDeserializer());
    builder.registerTypeAdapter(Place.class, new PlaceDeserializer());
    builder.registerTypeAdapter(Place.Type.class, new PlaceTypeDeserializer());
    builder.registerTypeAdapter(MapLocation.class, new MapLocationDeserializer());
    builder.registerTypeAdapter(CircleCodeInfo.class, new CircleCodeInfoDeserializer());
    return builder.create();
  }
  
  private static Interceptor constructAuthInterceptor(Context context, String token, boolean withLocationData)
  {
    return new AuthInterceptor(context);
  }
  
  private static Interceptor constructResponseInterceptor(Context context)
  {
    return new Life360PlatformBase.ResponseLoggerInterceptor(context);
  }
  
  /**
   * Builds the photo part for the avatar upload methods, using the file's own name as the
   * filename.
   */
  public static MultipartBody.Part getMultiPartFromFile(String path)
  {
    Preconditions.checkNotEmpty(path);
    // If the check returns, a null or empty path still gives null, which Retrofit skips as a part.
    if (TextUtils.isEmpty(path)) {
      return null;
    }
    File file = new File(path);
    RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
    return MultipartBody.Part.createFormData("photo", file.getName(), body);
  }
  
  /**
   * Creates a plain text form-data part with no filename, to pair with a photo part.
   */
  public static MultipartBody.Part getMultiPartParam(String name, String value)
  {
    return MultipartBody.Part.createFormData(name, value);
  }
  
  private static class AuthInterceptor
    extends Life360PlatformBase.AuthInterceptorBase
  {
    AuthInterceptor(Context context)
    {
      super(context);
    }
    
    /**
     * Returns true for users/sendValidationSms, /exchange, /users/lookup, a POST to /users, and
     * /oauth2/token with any method but DELETE. For example, Tim/sendValidationSms ends with the
     * SMS suffix but contains Tim, so it falls through to false, and a PUT to /users fails the
     * POST check.
     */
    @Override
    public boolean shouldUseBasicAuth(String url, String method)
    {
      // This literal equals SMS_REQUEST_CODE_URL.
      if (url.endsWith("/sendValidationSms"))
      {
        if (!url.contains("Tim")) {
          return true;
        }
      }
      else if ((url.endsWith("/exchange")) || (url.endsWith("/users/lookup")) || ((url.endsWith("/oauth2/token")) && (!"DELETE".equals(method))) || ((url.endsWith("/users")) && ("POST".equals(method)))) {
        return true;
      }
      return false;
    }
  }
}
