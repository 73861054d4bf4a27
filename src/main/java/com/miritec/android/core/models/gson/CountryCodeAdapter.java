/*
 * List adapter that shows country names with their telephone calling codes and reports a tapped
 * row to a listener. The constructor starts a background task that reads a localized
 * territory-name JSON asset and a telephone-code XML asset, joins them by two-letter region code,
 * sorts the result by country name and finds the row for the device's region. On the main thread
 * the result then replaces the empty list and the view refreshes. Rows reuse views through a
 * ViewHolder whose click listener is rebound to the current row on every getView. The loader and
 * row clicks both write the shared selected position.
 */
package com.miritec.android.core.models.gson;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.miritec.android.shared.utils.I18nPhoneUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CountryCodeAdapter extends BaseAdapter {
	public interface CountryCodeSelectedListener {
		void onCountryCodeSelected(CountryCodeSet result);
	}

	private static final String LOG_TAG = "CountryCodeAdapter";
	private static final String ASSET_PATH = "json/%s/territories.json";
	private static final String DEFAULT_LOCALE = "en";
	private static final String TELE_PATH = "telephone-code-data.xml";

	private final CountryCodeSelectedListener mCountryCodeListener;
	private final LayoutInflater mInflater;
	/**
	 * Starts empty so getCount returns 0 until the loader delivers a non-empty list.
	 */
	private List<CountryCodeSet> mPairList = new ArrayList<CountryCodeSet>();
	/**
	 * Index into mPairList of the chosen row; the loader sets it when the device region matches,
	 * and a row click sets it too.
	 */
	private int mSelectedPosition = 0;

	public CountryCodeAdapter(
			Context context,
			CountryCodeSelectedListener countryCodeListener) {
		Preconditions.checkNotNull(context);
		Preconditions.checkNotNull(countryCodeListener);

		if (context != null) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			new LoadCountryCodeList(context).execute();
		} else {
			mInflater = null;
		}

		mCountryCodeListener = countryCodeListener;
	}

	private class ViewHolder {
		public TextView vCountryName;
		public TextView vCountryNumber;
		public RegionOnClickListener vRegionOnClickListener;
	}

	/**
	 * One listener exists per recycled row view. setOnClickValues must run on every bind so a
	 * click reports the row now shown and not the one the view first displayed.
	 */
	private class RegionOnClickListener implements View.OnClickListener {
		private CountryCodeSet cCountryCodeSet;
		private int cSelectedPosition;

		public void setOnClickValues(CountryCodeSet countryCodeSet, int selectedPosition) {
			cCountryCodeSet = countryCodeSet;
			cSelectedPosition = selectedPosition;
		}

		@Override
		public void onClick(View v) {
			if (mCountryCodeListener != null) {
				mCountryCodeListener.onCountryCodeSelected(cCountryCodeSet);
				mSelectedPosition = cSelectedPosition;
			}
		}
	}

	@Override
	public int getCount() {
		return mPairList == null ? 0 : mPairList.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < mPairList.size() && position >= 0) {
			return mPairList.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Ids are positions, and the list is only ever replaced as a whole.
	 */
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout root's own layout parameters are not
			// applied.
			convertView = mInflater.inflate(R.layout.countrycodelayout, null);
			holder = new ViewHolder();
			holder.vCountryName = (TextView) convertView.findViewById(R.id.country_code_name);
			holder.vCountryNumber = (TextView) convertView.findViewById(R.id.country_code_number);
			holder.vRegionOnClickListener = new RegionOnClickListener();
			convertView.setTag(holder);
			convertView.setOnClickListener(holder.vRegionOnClickListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CountryCodeSet set = mPairList.get(position);

		holder.vCountryName.setText(set.mCountryName);
		// The code is stored as a number, so a code of 44 shows as +44.
		holder.vCountryNumber.setText("+" + set.mCountryPhoneCode);

		holder.vRegionOnClickListener.setOnClickValues(set, position);

		return convertView;
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	private class LoadCountryCodeList extends AsyncTask<Void, Void, List<CountryCodeSet>> {
		final Context aContext;

		private LoadCountryCodeList(Context context) {
			Preconditions.checkNotNull(context);
			if (context != null) {
				aContext = context.getApplicationContext();
			} else {
				aContext = null;
			}
		}

		@Override
		protected List<CountryCodeSet> doInBackground(Void... params) {
			// Runs off the main thread; the list is sorted before the region search so the stored
			// position matches the order the adapter will display.
			List<CountryCodeSet> list = getTerritories(aContext);

			if (list != null) {
				Collections.sort(list);
			}

			String regionCode = I18nPhoneUtils.getRegionCode(aContext);

			int count = 0;
			for (CountryCodeSet set : list) {
				if (set.mRegionCode.equalsIgnoreCase(regionCode)) {
					// Example: if the sorted list starts Albania, Algeria, Andorra and the region
					// code returned is DZ, the loop stops with count 1.
					mSelectedPosition = count;
					break;
				}
				count++;
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<CountryCodeSet> list) {
			// A null or empty result leaves mPairList as it was and triggers no refresh.
			if (list != null && list.size() > 0) {
				mPairList = list;
				notifyDataSetChanged();
			}
		}

	}

	/**
	 * Walks the JSON territory entries in their iteration order. For each valid region code it
	 * advances one shared XML cursor, collecting telephoneCountryCode values until it meets a
	 * codesByTerritory tag for a different territory. The cursor never rewinds, so the two assets
	 * must list territories in the same order: a region whose block is not the one at the cursor
	 * gets no codes and leaves the cursor where it is. If a file fails to open or parse, the
	 * method returns whatever it has collected so far, which may be an empty list.
	 */
	private static List<CountryCodeSet> getTerritories(Context context) {

		final int TERRITORY_SIZE = 253;
		List<CountryCodeSet> toReturn = new ArrayList<CountryCodeSet>(TERRITORY_SIZE);

		JsonObject territoryJson = getTerritoriesJson(context);

		if (territoryJson == null) {
			Life360SilentException.report(new Life360SilentException("Error opening json!", null));
			L360Log.logError(LOG_TAG, "Could not load territories json - can't load country codes");
			return toReturn;
		}

		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(context.getAssets().open(TELE_PATH));
		} catch (IOException e) {
			Life360SilentException.report(e);
			e.printStackTrace();
			return toReturn;
		}

		XmlPullParser xpp = getPhoneXml(context, isr);

		if (xpp == null) {
			Life360SilentException.report(new Life360SilentException("Error opening xml!", null));
			L360Log.logError(LOG_TAG, "Could not load xmlPullParser - can't load country codes");
			try {
				isr.close();
			} catch (IOException ignored) {
			}
			return toReturn;
		}

		try {
			// Moves past the START_DOCUMENT event so the loop starts on the first real event.
			xpp.next();

			int xmlEventType = xpp.getEventType();

			//Load up all of our JsonObjects and make sure that we have two letter keys - no numeric keys allowed!
			Set<Map.Entry<String, JsonElement>> territorySet = territoryJson.entrySet();
			for (Map.Entry<String, JsonElement> territoryEntry : territorySet) {
				String regionCode = territoryEntry.getKey();

				char firstChar = regionCode.charAt(0);
				// Skips keys that are not two characters long or that begin with a digit, such as
				// a numeric key like "001".
				if (regionCode.length() != 2 || (firstChar >= '0' && firstChar <= '9')) {
					continue;
				}

				String countryName = territoryEntry.getValue().getAsString();

				while (xmlEventType != XmlPullParser.END_DOCUMENT) {
					xmlEventType = xpp.getEventType();
					String tagName = xpp.getName();
					tagName = (tagName == null) ? "" : tagName;

					if (xmlEventType == XmlPullParser.START_TAG) {
						if (tagName != null && tagName.equals("codesByTerritory")) {
							String territory = xpp.getAttributeValue(null, "territory");
							// stay on this tag so the next territory key can pick it up
							if (!territory.equalsIgnoreCase(regionCode)) {
								break;
							}
						} else if (tagName != null && tagName.equals("telephoneCountryCode")) {
							String code = xpp.getAttributeValue(null, "code");

							try {
								// Non-numeric codes are dropped without an entry.
								int numericCode = Integer.parseInt(code);
								// A territory with several code tags yields one entry per code,
								// each with the same name and region.
								CountryCodeSet set = new CountryCodeSet(countryName, regionCode, numericCode);
								toReturn.add(set);
							} catch (NumberFormatException ignored) {
							}
						}
					}

					xpp.next();
				}
			}
		} catch (XmlPullParserException e) {
			Life360SilentException.report(e);
			L360Log.logError(LOG_TAG, "XmlPullParserException - could not load country codes", e);
		} catch (IOException e) {
			Life360SilentException.report(e);
			L360Log.logError(LOG_TAG, "IOException - could not load country codes", e);
		}

		// Reached after normal completion and after a caught parse or read exception, so the
		// reader is closed in both cases.
		try {
			isr.close();
		} catch (IOException ignored) {
		}

		return toReturn;
	}

	/**
	 * Orders by country name using String.compareTo, which is case-sensitive and not locale-aware.
	 * This object sorts before a null or non-CountryCodeSet argument.
	 */
	public static class CountryCodeSet implements Comparable {
		public final String mCountryName;
		public final String mRegionCode;
		public final int mCountryPhoneCode;

		public CountryCodeSet(String countryName, String regionCode, int code) {
			mCountryName = countryName;
			mRegionCode = regionCode;
			mCountryPhoneCode = code;
		}

		@Override
		public int compareTo(Object another) {
			if (another == null || !(another instanceof CountryCodeSet)) {
				return -1;
			}
			return mCountryName.compareTo(((CountryCodeSet) another).mCountryName);
		}
	}

	/**
	 * Opens json/<language>/territories.json for the default locale's language and falls back to
	 * json/en/territories.json. It then descends through main, the language key,
	 * localeDisplayNames and territories. The descent uses the language of the file that opened,
	 * so the fallback file is read under key en. Returns null if neither file opens, parsing
	 * fails, or any level is missing.
	 */
	private static JsonObject getTerritoriesJson(Context context) {
		InputStreamReader isr = null;
		String languagePath = Locale.getDefault().getLanguage();

		try {
			isr = new InputStreamReader(context.getAssets().open(String.format(ASSET_PATH, languagePath)));
		} catch (IOException e) {
			L360Log.logError(LOG_TAG, "Error opening json file", e);
		}

		//try with default language if not defined
		if (isr == null) {
			languagePath = DEFAULT_LOCALE;
			try {
				isr = new InputStreamReader(context.getAssets().open(String.format(ASSET_PATH, languagePath)));
			} catch (IOException e) {
				L360Log.logError(LOG_TAG, "Error opening default json file!", e);
				return null;
			}
		}

		JsonObject topObj;
		JsonParser parser = new JsonParser();
		try {
			JsonElement jsonElement = parser.parse(isr);
			topObj = jsonElement.getAsJsonObject();
		} catch (JsonIOException e) {
			Life360SilentException.report(e);
			topObj = null;
			L360Log.logError(LOG_TAG, "error json io", e);
		} catch (JsonSyntaxException e) {
			Life360SilentException.report(e);
			topObj = null;
			L360Log.logError(LOG_TAG, "error parsing json syntax", e);
		} catch (IllegalStateException e) {
			Life360SilentException.report(e);
			topObj = null;
			L360Log.logError(LOG_TAG, "error getting jsonelement as jsonobject", e);
		}

		if (topObj != null) {
			topObj = topObj.getAsJsonObject("main");
			if (topObj != null) {
				topObj = topObj.getAsJsonObject(languagePath);
				if (topObj != null) {
					topObj = topObj.getAsJsonObject("localeDisplayNames");
					if (topObj != null) {
						topObj = topObj.getAsJsonObject("territories");
					}
				}
			}
		}

		if (topObj == null) {
			Life360SilentException.report(new Life360SilentException("Error parsing json!", null));
			L360Log.logError(LOG_TAG, "Error parsing country name json");
		}
		try {
			isr.close();
		} catch (IOException e) {
			L360Log.logError(LOG_TAG, "error closing file.");
		}

		return topObj;
	}

	/**
	 * The caller keeps ownership of isr and is responsible for closing it.
	 */
	private static XmlPullParser getPhoneXml(Context context, InputStreamReader isr) {
		XmlPullParser xpp = null;
		try {
			XmlPullParserFactory f = XmlPullParserFactory.newInstance();
			xpp = f.newPullParser();
			xpp.setInput(isr);
		} catch (XmlPullParserException e) {
			Life360SilentException.report(e);
			e.printStackTrace();
		}
		return xpp;
	}
}
