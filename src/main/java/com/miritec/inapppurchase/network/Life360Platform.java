/*
 * Builds its own OkHttp client and Retrofit instance in each constructor call and exposes the
 * resulting Life360Api proxy, so every new Life360Platform has a separate client. Responses are
 * parsed with a Gson that reads primitive booleans sent as "1" or "true" as true.
 */
package com.miritec.inapppurchase.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.miritec.android.core.network.Life360PlatformBase;
import com.miritec.android.settings.data.SettingsProvider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Life360Platform
 *
 * The {@link Life360PlatformBase} implementation for inapppurchase network API.
 */
public class Life360Platform extends Life360PlatformBase
{
	private Life360Api life360Api;

	public Life360Platform(Context context)
	{
		// Fills the inherited authToken field from settings before the client is built.
		authToken = SettingsProvider.getAuthorizationHeader(context);

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// OkHttp runs application interceptors in the order added: auth, then the response logger,
		// then the base ones.
		builder.addInterceptor(new AuthInterceptor(context));
		builder.addInterceptor(new ResponseLoggerInterceptor(context));
		super.addBaseInterceptors(context, builder);

		// Retrofit requires a base URL ending in a slash, hence the appended "/".
		Retrofit retrofit = new Retrofit.Builder()
		  .baseUrl(getBaseUrl(context) + "/")
		  .client(builder.build())
		  .addConverterFactory(GsonConverterFactory.create(getGson()))
		  .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
		  .build();

		life360Api = retrofit.create(Life360Api.class);
	}

	public Gson getGson()
	{
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Applies to primitive boolean only: "1" or "true" gives true, while "0", "false" or any
		// other string gives false.
		gsonBuilder.registerTypeAdapter(boolean.class, new JsonSerializers.BooleanSerializer());
		return gsonBuilder.create();
	}

	public Life360Api getLife360Api() { return life360Api; }

	private class AuthInterceptor extends AuthInterceptorBase
	{
		AuthInterceptor(Context context) { super(context); }

		@Override
		public boolean shouldUseBasicAuth(String httpRequest, String path) { return false;}
	}
}
