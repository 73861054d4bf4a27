/*
 * Builds two Retrofit proxies over one OkHttp client and Gson configuration. KokoNetworkInterface
 * uses the default base URL, and KokoV4NetworkInterface uses a v4 URL chosen from the cloudFront
 * feature flag. The flag is read once in the constructor, so a change applies only to platforms
 * created afterwards. createGson registers the remote-store deserializers used to parse responses.
 */
package com.miritec.koko.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.network.KokoV4NetworkInterface;
import com.miritec.android.core.network.Life360PlatformBase;
import com.miritec.android.shared.AppConfig;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.PlaceType;
import com.miritec.model_store.base.remotestore.RemoteGsonAdapters;
import com.miritec.model_store.places.CompoundCircleId;

import java.lang.reflect.Type;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class KokoPlatform extends Life360PlatformBase
{
	private KokoNetworkInterface networkInterface;
	private KokoV4NetworkInterface v4NetworkInterface;

	public KokoPlatform(Context context)
	{
		// Unlike Life360Platform, no base interceptors are added here, only auth and response
		// logging.
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.addInterceptor(new KokoPlatform.AuthInterceptor(context));
		builder.addInterceptor(new Life360PlatformBase.ResponseLoggerInterceptor(context));

		// One Retrofit builder is shared by the default and the v4 interface
		Retrofit.Builder builder1 = new Retrofit.Builder()
		  .client(builder.build())
		  .addConverterFactory(GsonConverterFactory.create(createGson()))
		  .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
		// build() fixes the current base URL into this Retrofit, so the builder's base URL can be
		// replaced below without affecting networkInterface; the two statements must stay in this
		// order.
		networkInterface = builder1.baseUrl(getBaseUrl(context) + "/")
		  .build()
		  .create(KokoNetworkInterface.class);
		v4NetworkInterface = builder1.baseUrl(resolveBaseUrl(context) + "/")
		  .build()
		  .create(KokoV4NetworkInterface.class);
	}

	public Gson createGson()
	{
		GsonBuilder gsonBuilder = new GsonBuilder();
		RemoteGsonAdapters.registerAdapters(gsonBuilder);
		Type identifierType = new TypeToken<Identifier<String>>()
		{
		}.getType();
		gsonBuilder.registerTypeAdapter(boolean.class, new RemoteGsonAdapters.BooleanDeserializer());
		// Identifier is registered both for Identifier<String> and for the raw class because Gson
		// matches adapters by exact type.
		gsonBuilder.registerTypeAdapter(identifierType, new RemoteGsonAdapters.IdentifierDeserializer());
		gsonBuilder.registerTypeAdapter(Identifier.class, new RemoteGsonAdapters.IdentifierDeserializer());
		gsonBuilder.registerTypeAdapter(CompoundCircleId.class, new RemoteGsonAdapters.CompoundCircleIdDeserializer());
		gsonBuilder.registerTypeAdapter(PlaceType.class, new RemoteGsonAdapters.PlaceTypeDeserializer());
		return gsonBuilder.create();
	}

	private static String resolveBaseUrl(Context context){
		String baseUrl;
		// If the cloudFront flag is enabled for at least one circle, v4CloudFrontBaseUrl is used;
		// otherwise v4BaseUrl is used.
		if (Features.isEnabledForAnyCircle(context, "cloudFront")){
			baseUrl = AppConfig.v4CloudFrontBaseUrl;
		}else {
			baseUrl = AppConfig.v4BaseUrl;
		}
		return baseUrl;
	}

	public KokoNetworkInterface getNetworkInterface() { return this.networkInterface; }

	public KokoV4NetworkInterface getV4NetworkInterface() { return this.v4NetworkInterface; }

	private class AuthInterceptor extends AuthInterceptorBase
	{
		AuthInterceptor(Context context) { super(context); }

		@Override
		public boolean shouldUseBasicAuth(String httpRequest, String path) { return false;}
	}
}
