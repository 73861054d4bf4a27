/*
 * A list adapter that shows country names with their dialing codes. Constructing it with a
 * non-null context starts a background task. That task builds the list from two assets, localized
 * territory names in JSON and dialing codes in XML, sorts it by name and preselects the row
 * matching the device's region. onPostExecute swaps the finished list in on the UI thread and
 * notifies observers; until then the count is zero. Each recycled row carries a click listener
 * that reports its set to the caller's listener and records its position for getSelectedPosition.
 */
package com.miritec.android.models.gson;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.miritec.android.shared.utils.Life360SilentException;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.PhoneUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CountryCodeAdapter extends BaseAdapter
{
   private static final String DEFAULT_LOCALE = "en";

   private static final String LOG_TAG = "CountryCodeAdapter";

   /**
    * %s is filled with a language code, e.g. "fr" gives json/fr/territories.json.
    */
   private static final String ASSET_PATH = "json/%s/territories.json";

   /**
    * Dialing codes grouped by territory, read sequentially with a pull parser.
    */
   private static final String TELE_PATH = "telephone-code-data.xml";

   /**
    * Replaced as a whole by onPostExecute, never edited in place.
    */
   private List<CountryCodeSet> mPairList = new ArrayList<CountryCodeSet>();

   private final LayoutInflater mInflater;

   /**
    * May be null; clicks then do nothing, not even update mSelectedPosition.
    */
   private final CountryCodeSelectedListener mCountryCodeListener;
   
   /**
    * Index into the sorted list, written by the background task when the device region matches and
    * by row clicks.
    */
   private int mSelectedPosition = 0;

   /**
    * With a null context there is no inflater and nothing is loaded, so the list stays empty.
    */
   public CountryCodeAdapter( Context context, final CountryCodeSelectedListener listener )
   {
      if ( context != null )
      {
         mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
         new LoadCountryCodeList( context ).execute();
      }
      else
      {
         mInflater = null;
      }
         
      mCountryCodeListener = listener;
   }

   @Override
   public boolean hasStableIds()
   {
      return true;
   }

   @Override
   public boolean areAllItemsEnabled()
   {
      return true;
   }

   @Override
   public int getCount()
   {
      return ( mPairList == null ) ? 0 : mPairList.size();
   }

   @Override
   public Object getItem( int position )
   {
      return ( position < mPairList.size() && position >= 0 ) ? mPairList.get( position ) : null;
   }

   @Override
   public long getItemId( int position )
   {
      // The id is the position, which is what hasStableIds reports on.
      return position;
   }

   @Override
   public View getView( int position, View convertView, ViewGroup parent )
   {
      ViewHolder countryCodeViewHolder;

      // A new view gets its holder and listener once; a recycled view reuses them through its tag.
      if ( convertView == null )
      {
         convertView = mInflater.inflate( R.layout.countrycodelayout, null );

         countryCodeViewHolder = new ViewHolder();
         countryCodeViewHolder.vCountryName = ( TextView ) convertView.findViewById( R.id.country_code_name );
         countryCodeViewHolder.vCountryNumber = ( TextView ) convertView.findViewById( R.id.country_code_number );
         countryCodeViewHolder.vRegionOnClickListener = new RegionOnClickListener();
         convertView.setTag( countryCodeViewHolder );
         convertView.setOnClickListener( countryCodeViewHolder.vRegionOnClickListener );
      }
      else
      {
         countryCodeViewHolder = ( ViewHolder ) convertView.getTag();
      }

      final CountryCodeSet set = mPairList.get( position );
      countryCodeViewHolder.vCountryName.setText( set.mCountryName );
      countryCodeViewHolder.vCountryNumber.setText( "+" + set.mCountryPhoneCode );
      // Rebinding is needed because a recycled view's listener still holds the previous row's set
      // and position.
      countryCodeViewHolder.vRegionOnClickListener.setOnClickValues( set, position );

      return convertView;
   }

   private class RegionOnClickListener implements View.OnClickListener
   {
      private CountryCodeSet cCountryCodeSet;
      private int cSelectedPosition;

      public void setOnClickValues( CountryCodeSet countryCodeSet, int selectedPosition )
      {
         cCountryCodeSet = countryCodeSet;
         cSelectedPosition = selectedPosition;
      }

      @Override
      public void onClick( View v )
      {
         if ( mCountryCodeListener != null )
         {
            mCountryCodeListener.onCountryCodeSelected( cCountryCodeSet );
            mSelectedPosition = cSelectedPosition;
         }
      }
   }
   
   public int getSelectedPosition() {
	   return mSelectedPosition;
   }

   private class ViewHolder 
   {
      public TextView vCountryName;
      public TextView vCountryNumber;
      public RegionOnClickListener vRegionOnClickListener;
   }

   /**
    * Sorts by country name; a null or non-CountryCodeSet argument compares as less (-1). A
    * territory with several codes in the XML yields several sets sharing one name and region code.
    */
   public static class CountryCodeSet implements Comparable
   {
      public final String mCountryName;
      public final String mRegionCode;
      public final int mCountryPhoneCode;

      public CountryCodeSet( final String countryName, final String regionCode, final int countryPhoneCode )
      {
         mCountryName = countryName;
         mRegionCode = regionCode;
         mCountryPhoneCode = countryPhoneCode;
      }

      @Override
      public int compareTo( final Object object )
      {
         if ( object != null && object instanceof CountryCodeSet )
         {
            return this.mCountryName.compareTo( ( ( CountryCodeSet ) object ).mCountryName );
         }
         return -1;
      }
   }

   public interface CountryCodeSelectedListener
   {
      public void onCountryCodeSelected( final CountryCodeSet countryPair );
   }

   private class LoadCountryCodeList extends AsyncTask<Void, Void, List<CountryCodeSet>>
   {
      /**
       * Holds the application context rather than the one passed in.
       */
      final Context aContext;

      private LoadCountryCodeList( Context context )
      {
         if ( context != null )
         {
            aContext = context.getApplicationContext();
         }
         else
         {
            aContext = null;
         }
      }

      @Override
      protected List<CountryCodeSet> doInBackground( Void... params )
      {
         List<CountryCodeSet> sets = getTerritories( aContext );
         if ( sets != null )
         {
            // Sorting happens before the region search, so the recorded position indexes the
            // sorted list.
            Collections.sort( sets );
         }
         
         // The first case-insensitive match in sorted order wins; with no match, mSelectedPosition
         // keeps its previous value.
         String countryCode = PhoneUtils.getRegionCode( aContext );
         int position = 0;
         for ( CountryCodeSet set : sets )
         {
        	 if ( set.mRegionCode.equalsIgnoreCase( countryCode ) )
        	 {
        		 mSelectedPosition = position;
        		 break;
        	 }
        	 position++;
         }
         
         return sets;
      }

      @Override
      protected void onPostExecute( List<CountryCodeSet> sets )
      {
         // A null or empty result leaves the current list and skips the notification.
         if ( sets != null && sets.size() > 0 )
         {
            mPairList = sets;
            CountryCodeAdapter.this.notifyDataSetChanged();
         }
      }
   }

   /**
    * Walks the territory-name entries and the XML events together without ever rewinding the
    * parser, so codes pair up only when both assets list territories in the same order. For
    * example, JSON key "US" followed by an XML codesByTerritory block for "US" with code "1" adds
    * one set (name, "US", 1). A missing JSON file, missing XML asset or unusable parser gives an
    * empty list. A parse error midway keeps the sets already collected.
    */
   private static List<CountryCodeSet> getTerritories( final Context context )
   {
      CountryCodeSet set;
      // 253 is only an initial capacity; the list grows past it if needed.
      final List<CountryCodeSet> sets = new ArrayList<CountryCodeSet>( 253 );

      final JsonObject jsonObject = getTerritoriesJson( context );
      
      if (jsonObject == null) {
    	  Life360SilentException.report( new Life360SilentException("Error opening json!", null) );
    	  Logger.debug(LOG_TAG, "Could not load territories json - can't load country codes");
      }
      else {
	
	      final InputStreamReader inputStreamReader;
	      
	      try 
	      {
	    	  inputStreamReader = new InputStreamReader( context.getAssets().open( TELE_PATH ) );
	      } 
	      catch ( final IOException e ) 
	      {
			Life360SilentException.report(e);
			e.printStackTrace();
		    return sets;
	      }
	
	      final XmlPullParser xmlPullParser = getPhoneXml( context, inputStreamReader );
	      if (xmlPullParser == null) {
	    	  Life360SilentException.report( new Life360SilentException("Error opening xml!", null) );
	    	  Logger.debug(LOG_TAG, "Could not load xmlPullParser - can't load country codes");
	    	  try
	    	  {
	    		  inputStreamReader.close();
	    	  }
	    	  catch (IOException e) {
	    		  // ignore
	    	  }
	      }
	      else {
	    	  
		      try
		      {
		    	  // Moves past the start-of-document event so the loop begins at the first tag.
		    	  xmlPullParser.next();
		    	  int eventType = xmlPullParser.getEventType();
		    	  
			      for ( Map.Entry<String, JsonElement> territory : jsonObject.entrySet() )
			      {
			    	  final String regionCode = territory.getKey();
			    	  final char region = regionCode.charAt( 0 );
			    	  
			    	  // only use two-character region codes that don't start with a digit
			    	  if (regionCode.length() != 2 || (region >= '0' && region <= '9'))
			    	  {
			    		  continue;
			    	  }
			    	  
			    	  // The localized name from the JSON value, e.g. the entry for "US" in the
			    	  // chosen language.
			    	  final String country = territory.getValue().getAsString();
			    	  
			    	  while (eventType != XmlPullParser.END_DOCUMENT) {
			    		  eventType = xmlPullParser.getEventType();
			    		  String tagName = xmlPullParser.getName();
			    		  
			    		  if (tagName == null) 
			    			  tagName = "";
			    		  
			    		  if ( eventType == XmlPullParser.START_TAG  ) 
			    		  {
			    			  if (tagName != null && tagName.equals( "codesByTerritory" )) 
			    			  {
			    				  // stop reading codes for this region once another territory starts
			    				  if ( !xmlPullParser.getAttributeValue( null, "territory" ).equalsIgnoreCase( regionCode ) ) {
			    					  // Exits without calling next, so the parser stays on the
			    					  // other territory's tag and the next JSON region starts by
			    					  // examining that same tag.
			    					  break;
			    				  }
			    			  }
			    			  else if (tagName != null && tagName.equals( "telephoneCountryCode" ) )
			    			  {
			    				  final String countryCode = xmlPullParser.getAttributeValue(null, "code");
			    				  int code1;
			    				  try
			    				  {
			    					  // A non-numeric code is dropped; the rest of the territory's
			    					  // codes are still read.
			    					  code1 = Integer.parseInt( countryCode );
		
			    					  set = new CountryCodeSet( country, regionCode, code1 );
							    	  sets.add( set );
			    				  }
			    				  catch ( NumberFormatException e )
			    				  {
			    					  // ignore it..
			    				  }
			    			  }
			    		  }
	
			    		  // Advances exactly one event per pass; only the break above skips this.
			    		  xmlPullParser.next();
			    	  }
			      }
		      }
		      catch ( XmlPullParserException e )
		      {
		    	  Life360SilentException.report(e);
		    	  Logger.error( LOG_TAG, "XmlPullParserException - could not load country codes", e );
		      }
		      catch ( IOException e )
		      {
		    	  Life360SilentException.report(e);
		    	  Logger.error( LOG_TAG, "IOException - could not load country codes", e );
		      }
		      
		      // Reached after a normal finish and after either caught exception, so the reader is
		      // closed in all three cases.
		      try
		      {
		    	  inputStreamReader.close();
		      }
		      catch (IOException e) {
		    	  // ignore
		      }
	      }
      }

      return sets;
   }

   /**
    * Tries the asset for the default locale's language and falls back to "en". language switches
    * along with the file, so the lookup path main/<language>/localeDisplayNames/territories
    * matches the file read. For example, a language with no asset reads the "en" file and then
    * looks up main/en. Gson's getAsJsonObject returns null for a missing member, so any absent
    * level makes the method return null, after reporting.
    */
   private static JsonObject getTerritoriesJson( final Context context )
   {
	  String language = Locale.getDefault().getLanguage();
      InputStreamReader json;
	  try
      {
		  json = new InputStreamReader( context.getAssets().open( String.format( ASSET_PATH, language ) ) );
      }
      catch ( IOException e )
      {
    	  Logger.error( LOG_TAG, "Error opening json file", e );
		  json = null;
      }
	  
	  if (json == null) 
	  {
		  language = DEFAULT_LOCALE;
		  try 
		  {
			  // get the default
		      json = new InputStreamReader( context.getAssets().open( String.format( ASSET_PATH, DEFAULT_LOCALE ) ) );
		  } 
		  catch ( IOException e )
	      {
	    	  Logger.error( LOG_TAG, "Error opening default json file!", e );
			  return null;
	      }
	  }

      final JsonParser jsonParser = new JsonParser();
      JsonObject object = null;
      try
      {
         // A parse failure or a non-object root leaves object null; it is reported, and the reader
         // is still closed below.
         object = jsonParser.parse( json ).getAsJsonObject();
      }
      catch ( JsonIOException e )
      {
    	  Life360SilentException.report(e);
         Logger.error( LOG_TAG, "error json io", e );
      }
      catch ( JsonSyntaxException e )
      {
    	  Life360SilentException.report(e);
    	  Logger.error( LOG_TAG, "error parsing json syntax", e );
      }
      catch ( IllegalStateException e ) 
      {
    	  Life360SilentException.report(e);
    	  Logger.error( LOG_TAG, "error getting jsonelement as jsonobject", e );
      }
      
      if ( object != null )
      {
    	  object = object.getAsJsonObject( "main" );
    	  if ( object != null )
    	  {
    		  object = object.getAsJsonObject( language );
    		  if ( object != null )
    		  {
    			  object = object.getAsJsonObject( "localeDisplayNames" );
    			  if ( object != null )
    			  {
    				  object = object.getAsJsonObject( "territories" );
    			  }
    		  }
    	  }
      }
      
      if ( object == null ) 
      {
    	  Life360SilentException.report( new Life360SilentException("Error parsing json!", null) );
    	  Logger.debug(LOG_TAG, "Error parsing country name json");
      }
      try
      {
    	  json.close();
      }
      catch ( IOException e )
      {
         Logger.debug( LOG_TAG, "error closing file." );
      }

      return object;
   }

   /**
    * Leaves the reader open; on failure it returns null, and the caller then closes the reader
    * itself.
    */
   private static XmlPullParser getPhoneXml( final Context context, final InputStreamReader json )
   {
	  XmlPullParser xmlPullParser = null;
      try
      {
         final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
         xmlPullParser = factory.newPullParser();
    	  
    	  xmlPullParser.setInput( json );
      }
      catch ( XmlPullParserException e )
      {
    	  Life360SilentException.report(e);
    	  e.printStackTrace();
    	  xmlPullParser = null;
      }
    	
      return xmlPullParser;
   }
}
