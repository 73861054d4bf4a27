/*
 * Lets the user pick an address from a search list and returns it to the calling activity as a
 * result extra. It runs in one of two modes fixed at creation: a legacy mode that queries the Play
 * services Places APIs through a GoogleApiClient and shows their data buffers in PlacesAdapter, or
 * a web mode that calls the Places web service through GeoApiContext and shows PredictionItem
 * lists in WebPredictionAdapter. Every text change calls refreshPredictions, which stamps
 * lastQueryTime, and each async callback keeps its result only if its own stamp still matches, so
 * late replies to older queries are dropped. A click on a row, or an editor action on the search
 * field, ends in returnAddress, which sets the result code and finishes.
 */
package com.miritec.android.places;

import com.belroria.android.friendlocator.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.GeoApiContext;
import com.google.maps.PendingResult;
import com.google.maps.PlaceAutocompleteRequest;
import com.google.maps.PlaceDetailsRequest;
import com.google.maps.PlacesApi;
import com.google.maps.model.AutocompletePrediction;
import com.google.maps.model.PlaceDetails;
import com.miritec.android.core.models.gson.Features;
import com.miritec.utils360.PermissionChecker;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Its connection callbacks matter only in legacy mode, where the activity registers itself with
 * apiClient.
 */
public class AddressPicker extends AppCompatActivity
										implements GoogleApiClient.ConnectionCallbacks,
										GoogleApiClient.OnConnectionFailedListener
{
	
	private EditText searchField;
	private PlacesAdapter placesAdapter;
	private WebPredictionAdapter webAdapter;
	private GoogleApiClient apiClient;
	private LatLngBounds bounds;
	/**
	 * Legacy buffer currently shown by placesAdapter; this activity owns it and releases it when a
	 * newer buffer replaces it or in onPause.
	 */
	private AbstractDataBuffer resultBuffer;
	/**
	 * Stamp of the newest query; each callback carries the stamp it was created with and compares
	 * it here to tell fresh results from stale ones.
	 */
	private long lastQueryTime;
	private ListView listView;
	private GeoApiContext geoApiContext;
	/**
	 * Autocomplete session shared by web requests until a place details call ends it by setting
	 * this to null.
	 */
	private PlaceAutocompleteRequest.SessionToken sessionToken;
	/**
	 * Read once in onCreate; decides which adapter, client and request path are used for the whole
	 * life of the activity.
	 */
	private boolean usePlaceWebApi;
	
	private static final String EXTRA_BOUNDS = "EXTRA_BOUNDS";
	private static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";
	private static final String EXTRA_MANUAL_ADDRESS_OPTION = "EXTRA_MANUAL_ADDRESS_OPTION";
	private static final String EXTRA_HOME_ADDRESS = "EXTRA_HOME_ADDRESS";
	/**
	 * Sentinel address returned by the manual-entry row; returnAddress maps it to result code 1001
	 * with no address extra.
	 */
	private static final String MANUAL_ADDRESS_RESULT = "MANUAL_ADDRESS_RESULT";
	
	private boolean showManualOption = false;
	
	private String homeAddress;

	/**
	 * Passes no extras, so bounds, the manual option and the home address keep their defaults.
	 */
	public static void launch(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, AddressPicker.class), requestCode);
	}

	/**
	 * Returns null and reports a failure when the result carries no address, as with the 1001
	 * manual-entry result.
	 */
	public static String getResultAddress(@Nullable Intent data) {
		String address = null;

		if (data != null && data.hasExtra(EXTRA_ADDRESS)) {
			address = data.getStringExtra(EXTRA_ADDRESS);
		} else {
			Preconditions.reportFailure();
		}

		return address;
	}

	/**
	 * Only a non-empty address is stored; anything else is reported and leaves the intent
	 * unchanged.
	 */
	private static void putAddress(@Nullable String address, @Nullable Intent intent) {
		if (!TextUtils.isEmpty(address) && intent != null) {
			intent.putExtra(EXTRA_ADDRESS, address);
		} else {
			Preconditions.reportFailure();
		}
	}
	
	@SuppressLint("MissingPermission")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		usePlaceWebApi = Features.isEnabledForAnyCircle(this, "isPlaceWebApiEnabled");
		
		Intent intent = getIntent();
		if (intent != null) {
			Parcelable boundsParcelable = intent.getParcelableExtra(EXTRA_BOUNDS);
			if (boundsParcelable != null)
				bounds = (LatLngBounds)boundsParcelable;
			
			showManualOption = intent.getBooleanExtra(EXTRA_MANUAL_ADDRESS_OPTION, false);
			
			String homeAddress = intent.getStringExtra(EXTRA_HOME_ADDRESS);
			// The trimmed value is later compared with equals in returnAddress to choose result
			// code 1002, so both the list row and that check use the same text.
			if (!TextUtils.isEmpty(homeAddress))
				this.homeAddress = homeAddress.trim();
		}
		
		setContentView(R.layout.activity_address_picker);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		searchField = findViewById(R.id.edittext);
		searchField.addTextChangedListener(textWatcher);
		searchField.setOnEditorActionListener(editorActionListener);

		// Exactly one of placesAdapter and webAdapter is non-null after this; later code branches
		// on usePlaceWebApi or null checks to pick the right one.
		if (usePlaceWebApi) {
			geoApiContext = new GeoApiContext.Builder().apiKey(getString(R.string.places_web_api_key)).build();
			sessionToken = new PlaceAutocompleteRequest.SessionToken();
			webAdapter = new WebPredictionAdapter(this);
			placesAdapter = null;
		} else {
			placesAdapter = new PlacesAdapter(this, showManualOption, homeAddress);
			webAdapter = null;
		}

		listView = findViewById(android.R.id.list);
		listView.setOnItemClickListener(itemClickListener);

		if (usePlaceWebApi) {
			listView.setAdapter(webAdapter);
		} else {
			listView.setAdapter(placesAdapter);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		} else {
			Preconditions.reportFailure();
		}

		// Web mode needs no client connection, so it goes straight to location; legacy mode builds
		// a client that onResume connects.
		if (usePlaceWebApi) {
			requestCurrentLocation();
		} else {
			apiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addApi(Places.GEO_DATA_API)
					.addApi(Places.PLACE_DETECTION_API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Connecting here pairs with the disconnect in onPause; onConnected then fires once the
		// client is ready.
		if(apiClient != null) apiClient.connect();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		if(apiClient != null) apiClient.disconnect();
		
		if(placesAdapter != null)
		{
			// The adapter drops its reference before the buffer is released, so the list never
			// reads a released buffer.
			placesAdapter.setBuffer(null);
			
			if(resultBuffer != null)
			{
				resultBuffer.release();
			}
		}
	}
	
	// Once connected, set up search bounds around the last known location and refresh the list
	@SuppressWarnings("ResourceType")
	@SuppressLint("MissingPermission")
    @Override
	public void onConnected(@Nullable Bundle connectionHint)
	{
		// Bounds come from the launch intent or from the first connection; later reconnects keep
		// them and skip this refresh.
		if(bounds == null)
		{
			Location location = null;
			if(PermissionChecker.hasPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION))
				location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			
			// If we got a location fix, create bounds surrounding that location
			// if we don't have a location, allow global search
			if(location != null)
			{
				LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
				
				// Two opposite corners offset by 20000 in each direction around the fix give a box
				// centred on the user for autocomplete.
				builder.include(GeoMath.offsetLatLng(center, 20000d, 20000d));
				builder.include(GeoMath.offsetLatLng(center, -20000d, -20000d));
			}
			else
			{
				// The two extreme corners span the whole globe, so a missing fix leaves search
				// unrestricted.
				builder.include(new LatLng(-90, -180));
				builder.include(new LatLng(90, 180));
			}
			
			bounds = builder.build();
			
			// Any text typed before the client connected was ignored by refreshPredictions, so the
			// list is rebuilt now.
			refreshPredictions();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
			{
				// The up button counts as a cancel, matching the default result of an activity
				// that finishes without a result.
				setResult(Activity.RESULT_CANCELED);
				finish();
				
				return true;
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult result)
	{
	}
	
	@Override
	public void onConnectionSuspended(int cause)
	{
	}
	
	/**
	 * Handles the current-place query sent for an empty search; the stamp given at creation is
	 * compared with lastQueryTime to keep only the newest reply.
	 */
	private class PlaceLikelihoodCallback implements ResultCallback<PlaceLikelihoodBuffer>
	{
		private long requestTime;
		
		public PlaceLikelihoodCallback(long timestamp)
		{
			requestTime = timestamp;
		}
		
		@Override
		public void onResult(@NonNull PlaceLikelihoodBuffer buffer)
		{
			// A stale buffer is released here and is not promoted.
			if(requestTime == lastQueryTime)
			{
				placesAdapter.setBuffer(buffer);
				
				// release the old buffer, promote the new one
				if(resultBuffer != null)
					resultBuffer.release();
				
				resultBuffer = buffer;
			}
			else
				buffer.release();
		}
	}
	
	/**
	 * Handles autocomplete replies for typed text, with the same stamp check and buffer hand-over
	 * as the current-place callback.
	 */
	private class AutocompleteResultCallback implements ResultCallback<AutocompletePredictionBuffer>
	{
		private long requestTime;
		
		public AutocompleteResultCallback(long timestamp)
		{
			requestTime = timestamp;
		}
		
		@Override
		public void onResult(@NonNull AutocompletePredictionBuffer buffer)
		{
			if(requestTime == lastQueryTime)
			{
				// Showing the new buffer before releasing the old one keeps the adapter off the
				// released buffer.
				placesAdapter.setBuffer(buffer);
				
				// release the old buffer, promote the new one
				if(resultBuffer != null)
					resultBuffer.release();
				
				resultBuffer = buffer;
			}
			else
				buffer.release();
		}
	}
	
	private final TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s)
		{
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Every keystroke starts a fresh query; earlier queries still in flight are dropped by
			// their callbacks' stamp checks.
			refreshPredictions();
		}
	};
	
	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			// just return the typed address
			String address = v.getText().toString();
			// Any editor action returns the raw text, even if it matches no prediction; returning
			// true consumes the event.
			returnAddress(address);
			
			return true;
		}
	};
	
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// Footer rows are disabled by isEnabled, so a click here always lands on a prediction
			// row.
			if (usePlaceWebApi) {
				PredictionItem item = webAdapter.getPrediction(position);
				// A web item with no address is resolved by a place details request, which
				// finishes the activity from its callback.
				if (item.getAddress3() == null) {
					fetchPlaceDetails(item.getPlaceId());
				} else {
					returnAddress(item.getAddress3());
				}
			} else {
				String address = placesAdapter.getAddressAt(position);
				returnAddress(address);
			}
		}
	};
	
	private void refreshPredictions()
	{
		String filter = searchField.getText().toString();
		// Taken before either branch, so this stamp marks every request this call starts.
		lastQueryTime = System.currentTimeMillis();
		
		if (usePlaceWebApi) {
			// An empty search with location permission asks for the current location; otherwise
			// the filter, even when empty, goes to a nearby search.
			if (TextUtils.isEmpty(filter) && PermissionChecker.hasPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
				requestCurrentLocation();
			} else {
				searchNearby(filter);
			}
		} else if (apiClient.isConnected()) {
			// When the client is not connected nothing is sent, and onConnected refreshes later.
			// An empty filter with permission asks for current places, anything else asks for
			// autocomplete inside bounds.
			if(TextUtils.isEmpty(filter) && PermissionChecker.hasPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION))
				Places.PlaceDetectionApi.getCurrentPlace(apiClient, null).setResultCallback(
					new PlaceLikelihoodCallback(lastQueryTime));
			else
				Places.GeoDataApi.getAutocompletePredictions(apiClient, filter, bounds, null).setResultCallback(
					new AutocompleteResultCallback(lastQueryTime));
		
		}
	}
	
	private void returnAddress(String address)
	{
		// The manual sentinel returns code 1001 with an empty intent. A non-empty address returns
		// 1002 if it equals the home address and RESULT_OK otherwise. An empty or null address
		// sets no result, so the default cancel result applies.
		if(MANUAL_ADDRESS_RESULT.equals(address))
			setResult(1001, new Intent());
		else if (!TextUtils.isEmpty(address)) {
			Intent intent = new Intent();
			putAddress(address, intent);
			
			if(address.equals(homeAddress))
				setResult(1002, intent);
			else
				setResult(RESULT_OK, intent);
		}
		
		finish();
	}
	
	/**
	 * Rows run in this order: optional manual-entry row, optional home row, buffer entries, then
	 * one attribution footer, which appears only when the buffer has at least one entry.
	 */
	private static class PlacesAdapter extends BaseAdapter
	{
		private Context context;
		private AbstractDataBuffer buffer;
		
		private boolean showManualOption = false;
		private String homeAddress;
		
		public PlacesAdapter(Context context, boolean showManualOption, String homeAddress)
		{
			this.context = context;
			this.showManualOption = showManualOption;
			this.homeAddress = homeAddress;
		}
		
		public void setBuffer(AbstractDataBuffer buffer)
		{
			this.buffer = buffer;
			// Invalidation rather than a change notice, since the old buffer may be about to be
			// released.
			notifyDataSetInvalidated();
		}
		
		// returns number of elements from the buffer, plus 1 for the footer
		// (if the buffer is empty, return 0 -- don't show the footer)
		private int getBaseCount()
		{
			int size = 0;
			
			if(buffer != null)
			{
				size = buffer.getCount();
			}
			if(size > 0) size += 1;		// need the add'l footer space
			
			return size;
		}
		
		@Override
		public int getCount()
		{
			// With the manual option, a home address and a three-entry buffer: base 3 + 1 footer =
			// 4, plus 2 = 6 rows, and positions 0 to 5 are manual, home, three predictions,
			// footer.
			int count = getBaseCount();
			
			if(showManualOption)
				count += 1;
			
			if(homeAddress != null)
				count += 1;
			
			return count;
		}
		
		// convert an adapter index to a buffer index
		private int toBufferIndex(int index)
		{
			// the buffer index starts after the manual option (if shown)
			if(showManualOption)
				index -= 1;
			
			// then after the "Home" address
			if(homeAddress != null)
			    index -= 1;
			
			// With both extra rows shown, position 2 maps to buffer index 0; with neither,
			// positions map unchanged.
			return index;
		}
		
		@Override
		public Object getItem(int position)
		{
			return getAddressAt(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public boolean isEnabled(int position)
		{
			// Only the attribution footer is disabled, so it cannot be clicked.
			return (getItemViewType(position) == 0);
		}
		
		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}
		
		@Override
		public int getViewTypeCount()
		{
			return 2;
		}
		
		@Override
		public int getItemViewType(int position)
		{
			// With no buffer entries there is no footer, so even the last row, such as a lone home
			// row, stays a normal row.
			if(getBaseCount() == 0) return 0;
			
			if(position < (getCount() - 1)) return 0;			// predictions
			
			return 1;											// footer
		}
		
		public String getAddressAt(int position)
		{
			if(getItemViewType(position) == 0)
			{
				// Fixed rows are checked first; the home row sits at 0 or at 1 depending on
				// whether the manual row takes position 0.
				if (position == 0 && showManualOption) {
					return MANUAL_ADDRESS_RESULT;
				} else if (homeAddress != null && (position == 0 && !showManualOption || position == 1 && showManualOption)) {
					return homeAddress;
				} else {
					int bufferIndex = toBufferIndex(position);
					
					// Returns null if the buffer is neither type or the prediction has no full
					// text, and returnAddress then finishes without a result.
					if(buffer instanceof PlaceLikelihoodBuffer)
					{
						PlaceLikelihood like = ((PlaceLikelihoodBuffer)buffer).get(bufferIndex);
						return like.getPlace().getAddress().toString();
					}
					else if(buffer instanceof AutocompletePredictionBuffer)
					{
						com.google.android.gms.location.places.AutocompletePrediction prediction = ((AutocompletePredictionBuffer)buffer).get(bufferIndex);
						CharSequence text = prediction.getFullText(null);
						
						if(text != null)
							return text.toString();
					}
				}
			}
			
			return null;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = null;
			
			int type = getItemViewType(position);
			if(type == 0)
			{
				SpannableString text = null;
				
				boolean isHomeAddress = false;
				
				if (position == 0 && showManualOption) {
					text = new SpannableString(context.getResources().getString(R.string.enter_address_manually));
				} else if (homeAddress != null && (position == 0 && !showManualOption || position == 1 && showManualOption)) {
					// The leading space separates the text from the home icon set below.
					text = new SpannableString(" " + homeAddress);
					isHomeAddress = true;
				}
				
				if(text == null)
				{
					int bufferIndex = toBufferIndex(position);
					
					if(buffer instanceof PlaceLikelihoodBuffer)
					{
						PlaceLikelihood like = ((PlaceLikelihoodBuffer)buffer).get(bufferIndex);
						text = new SpannableString(like.getPlace().getAddress().toString());
					}
					else if(buffer instanceof AutocompletePredictionBuffer)
					{
						com.google.android.gms.location.places.AutocompletePrediction prediction = ((AutocompletePredictionBuffer)buffer).get(bufferIndex);
						// The bold span is applied by the Places library to the parts of the text
						// that match the query.
						text = new SpannableString(prediction.getFullText(new StyleSpan(Typeface.BOLD)));
					}
					else
						Preconditions.reportFailure();
				}
				
				TextView tv;
				// Reusing convertView is only valid because getViewTypeCount and getItemViewType
				// keep TextView rows and ImageView footers apart.
				if(convertView == null)
				{
					tv = (TextView)LayoutInflater.from(context).inflate(R.layout.item_address_prediction, parent, false);
				}
				else
				{
					tv = (TextView)convertView;
				}
				
				if(isHomeAddress)
				{
					// put a home icon at the front of the row
					tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon, 0, 0, 0);
				}
				else
				{
					// Recycled views may have shown the home row, so the icon is cleared
					// explicitly.
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				
				tv.setText(text);
				
				v = tv;
			}
			else if(type == 1)
			{
				ImageView iv;
				if(convertView == null)
				{
					iv = (ImageView)LayoutInflater.from(context).inflate(R.layout.item_google_attribution, parent, false);
				}
				else
				{
					iv = (ImageView)convertView;
				}
				
				v = iv;
			}
			
			return v;
		}
		
	}

	/**
	 * Web-mode adapter: prediction rows followed by one attribution footer when the list is
	 * non-empty; unlike PlacesAdapter it has no manual or home rows.
	 */
	private static class WebPredictionAdapter extends BaseAdapter {

		private List<PredictionItem> predictions;
		private final Context context;

		public WebPredictionAdapter(Context context) {
			this.context = context;
		}

		/**
		 * The list is copied into this adapter's own list; the adapter is not notified here, so
		 * callers follow with refreshWebAdapter.
		 */
		public void setPredictions(List<PredictionItem> predictions) {
			if (this.predictions != null) {
				this.predictions.clear();
			} else {
				this.predictions = new ArrayList<>();
			}

			this.predictions.addAll(predictions);
		}

		@Override
		public int getCount() {
			int size = 0;

			if (predictions != null) {
				size = predictions.size();
			}

			// need additional footer space
			if (size != 0) {
				size++;
			}

			return size;
		}

		@Override
		public Object getItem(int position) {
			return getPrediction(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return (getItemViewType(position) == 0);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			// An empty list has no footer, so no row is typed as one.
			if (getCount() == 0) return 0;
			if (position < getCount() - 1) return 0;        // predictions
			return 1;                                            // footer
		}

		public PredictionItem getPrediction(int position) {
			if (getItemViewType(position) == 0) {
				return predictions.get(position);
			} else {
				return null;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;

			int type = getItemViewType(position);

			if (type == 0) {
				PredictionItem item = predictions.get(position);

				// A new view is inflated for every row, so recycled views need no reset.
				TextView tv = (TextView)LayoutInflater
						.from(context).inflate(R.layout.item_address_prediction, parent, false);

				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				// Prefers the built address and falls back to fallbackText; with neither, the row
				// stays blank.
				if (item.getAddress3() != null) {
					tv.setText(item.getAddress3());
				} else if (item.getFallbackText() != null) {
					tv.setText(item.getFallbackText());
				}

				v = tv;
			} else if (type == 1) {
				ImageView iv = (ImageView)LayoutInflater
							.from(context).inflate(R.layout.item_google_attribution, parent, false);
				v = iv;
			}

			return v;
		}
	}

	/**
	 * Posts the change notice to the UI thread, since web callbacks may run on another thread.
	 */
	private void refreshWebAdapter() {
		AddressPicker.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Also posted to the UI thread because the web callbacks that call it may run elsewhere.
	 */
	private void showProcessingError() {
		AddressPicker.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AddressPicker.this, R.string.generic_processing_error, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Web predictions always carry an address ("main, secondary", or main alone). When address is null, the click
	 * handler fetches details by placeId instead.
	 */
	private static class PredictionItem {
		private String address;
		private String fallbackText;
		private boolean webPrediction;
		private String placeId;

		public PredictionItem(String address, boolean webPrediction, String fallbackText, String placeId) {
			this.address = address;
			this.webPrediction = webPrediction;
			this.fallbackText = fallbackText;
			this.placeId = placeId;
		}

		public String getAddress3() {
			return address;
		}

		public String getFallbackText() {
			return fallbackText;
		}

		public String getPlaceId() {
			return placeId;
		}
	}

	/**
	 * Static, holding the picker explicitly, and compares its own stamp with picker.lastQueryTime
	 * to drop replies to older queries.
	 */
	private static class WebPredictionCallback implements PendingResult.Callback<AutocompletePrediction[]> {

		private long requestTime;
		private AddressPicker picker;

		public WebPredictionCallback(long requestTime, AddressPicker picker) {
			this.requestTime = requestTime;
			this.picker = picker;
		}

		@Override
		public void onResult(AutocompletePrediction[] autocompletePredictions) {
			if (requestTime == picker.lastQueryTime) {
				final List<PredictionItem> predictions = new ArrayList<>();

				for (AutocompletePrediction p :
						autocompletePredictions) {
					String secondary = p.structuredFormatting.secondaryText;
					// Main text "Main St" with secondary "Springfield" gives "Main St,
					// Springfield"; with no secondary text it is just "Main St". The place id is
					// kept for a details lookup.
					predictions.add(new PredictionItem(secondary != null ? p.structuredFormatting.mainText + ", " + secondary
							: p.structuredFormatting.mainText, true, null, p.placeId));
				}

				// The item list is built off the UI thread and only handed to the adapter on it.
				picker.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						picker.webAdapter.setPredictions(predictions);
						picker.refreshWebAdapter();
					}
				});
			}
		}

		@Override
		public void onFailure(Throwable throwable) {
			// Failures show a toast with no stamp check, so a failure of an older request is
			// reported too.
			picker.showProcessingError();
		}
	}

	@SuppressLint("MissingPermission")
	private void requestCurrentLocation() {
		if (PermissionChecker.hasPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
			FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
			mFusedLocationClient.getLastLocation()
					.addOnSuccessListener(this, new OnSuccessListener<Location>() {
						@Override
						public void onSuccess(Location location) {
							if (location != null) {
								// no search is started for an empty query
							}
						}
					});
		}
	}

	@SuppressLint("MissingPermission")
	private void searchNearby(final String query) {
		if (PermissionChecker.hasPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
			// Captured before the location lookup, so a newer keystroke that arrives while waiting
			// cancels this search.
			final long requestTime = lastQueryTime;
			FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
			mFusedLocationClient.getLastLocation()
					.addOnSuccessListener(this, new OnSuccessListener<Location>() {
						@Override
						public void onSuccess(Location location) {
							// With no last known location, or once a newer query exists, nothing
							// is requested and the list keeps its old contents.
							if (location != null && requestTime == lastQueryTime) {
								requestPredictions(query, new com.google.maps.model.LatLng(location.getLatitude(), location.getLongitude()));
							}
						}
					});

		}
	}

	private void requestPredictions(String query, com.google.maps.model.LatLng location) {
		// The token is null after a details request ended the previous session, so the next search
		// starts a new one.
		if (sessionToken == null) {
			sessionToken = new PlaceAutocompleteRequest.SessionToken();
		}

		// Biases predictions to within 10000 metres of the user's last location; the callback
		// receives lastQueryTime as it stands when this request is sent.
		PlacesApi
				.placeAutocomplete(geoApiContext, query, sessionToken)
				.location(location)
				.radius(10000)
				.setCallback(new WebPredictionCallback(lastQueryTime, this));
	}

	private void fetchPlaceDetails(String placeId) {
		// Sends the same session token as the autocomplete requests, then clears it in both
		// outcomes so later searches use a new session.
		PlacesApi.placeDetails(geoApiContext, placeId)
				.sessionToken(sessionToken)
				.fields(PlaceDetailsRequest.FieldMask.ADDRESS_COMPONENT, PlaceDetailsRequest.FieldMask.ADR_ADDRESS, PlaceDetailsRequest.FieldMask.FORMATTED_ADDRESS, PlaceDetailsRequest.FieldMask.GEOMETRY)
				.setCallback(new PendingResult.Callback<PlaceDetails>() {
					@Override
					public void onResult(PlaceDetails details) {
						returnAddress(details.formattedAddress);
						// Runs after returnAddress has already called finish.
						sessionToken = null;
					}

					@Override
					public void onFailure(Throwable error) {
						showProcessingError();
						sessionToken = null;
					}
				});
	}
}
