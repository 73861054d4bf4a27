/*
 * Keeps an ordered list of Circle objects addressed by index or by id, which can be written to and
 * read from a Parcel and copied with either Circle's copy constructor or Circle.makeShallowCopy.
 * getAllFromApi sends a GET and rejects any status other than OK. It then parses the "circles"
 * array and merges each parsed circle through addOrUpdate, so a repeated id replaces the earlier
 * entry instead of adding a second one. The circle at index 0 serves as the default circle.
 */
package com.miritec.android.models.gson;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.HttpStatus;
import com.miritec.android.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import com.miritec.android.core.models.gson.Circle;

public class Circles implements Parcelable, Iterable<Circle>
{
   public static final String BASE_URL = "https://android.company.example/v3/circles";

   private static final String LOG_TAG = "Circles";

   /**
    * Insertion order matters: it decides which circle getDefaultCircle returns.
    */
   private List<Circle> circles = new ArrayList<Circle>();

   public Circles()
   {
   }

   /**
    * Builds each element with Circle's copy constructor, whereas makeShallowCopy uses
    * Circle.makeShallowCopy per element.
    */
   public Circles( Circles circles )
   {
      for ( Circle circle : circles )
      {
         this.circles.add( new Circle( circle ) );
      }
   }

   public static Circles makeShallowCopy( Circles circles )
   {
      Circles circlesCopy = new Circles();
      for ( Circle circle : circles )
      {
         circlesCopy.circles.add( Circle.makeShallowCopy( circle ) );
      }

      return circlesCopy;
   }

   /**
    * Copies the collection's references into a new ArrayList, so later adds or removes on the
    * passed collection do not change this list.
    */
   public Circles( Collection<Circle> circles )
   {
      this.circles = new ArrayList<Circle>( circles );
   }

   /**
    * Reads the same typed-list layout that writeToParcel writes, so both sides must stay in step.
    */
   public Circles( Parcel parcel )
   {
      parcel.readTypedList( circles, Circle.CREATOR );
   }

   @Override
   public void writeToParcel( Parcel dest, int flags )
   {
      dest.writeTypedList( circles );
   }

   @Override
   public int describeContents()
   {
      return 0;
   }


   public static final Creator<Circles> CREATOR = new Creator<Circles>()
   {
      public Circles createFromParcel( Parcel source )
      {
         return new Circles( source );
      }

      public Circles[] newArray( int size )
      {
         return new Circles[ size ];
      }
   };

   @Override
   public Iterator<Circle> iterator()
   {
      return circles.iterator();
   }

   /**
    * An out-of-range index returns null instead of throwing: get(3) on two circles gives null.
    * set, by contrast, uses the list's own bounds check.
    */
   public Circle get( int i )
   {
      return ( i < circles.size() && i >= 0 ) ? circles.get( i ) : null;
   }

   public void set( int i, Circle circle )
   {
      circles.set( i, circle );
   }

   /**
    * Linear search where the first match wins; circleId must be non-null because equals is called
    * on it.
    */
   public Circle get( String circleId )
   {
      for ( Circle circle : circles )
      {
         if ( circleId.equals( circle.getId() ) )
         {
            return circle;
         }
      }

      return null;
   }

   public Circle getDefaultCircle()
   {
      return ( size() > 0 ) ? get( 0 ) : null;
   }

   public boolean has( String circleId )
   {
      return ( indexOf( circleId ) != -1 );
   }

   /**
    * Matches by id, not by object identity; every stored circle needs a non-null id because equals
    * is called on it.
    */
   public int indexOf( Circle c )
   {
      String circleId = c.getId();
      for ( int i = 0; i < size(); i++ )
      {
         if ( get( i ).getId().equals( circleId ) )
         {
            return i;
         }
      }

      return -1;
   }

   public int indexOf( String id )
   {
      for ( int i = 0; i < size(); i++ )
      {
         if ( get( i ).getId().equals( id ) )
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Replacing in place keeps the circle's position, and so which circle is the default; an
    * unknown id is appended at the end.
    */
   public void addOrUpdate( Circle circle )
   {
      String circleId = circle.getId();
      for ( int i = 0; i < size(); i++ )
      {
         if ( get( i ).getId().equals( circleId ) )
         {
            set( i, circle );
            return;
         }
      }

      circles.add( circle );

   }

   /**
    * Scans from the end and stops at the first hit, so with duplicate ids only the last one is
    * removed.
    */
   public void remove( String circleId )
   {
      for ( int i = circles.size() - 1; i >= 0; i-- )
      {
         if ( circles.get( i ).getId().equals( circleId ) )
         {
            circles.remove( i );
            break;
         }
      }
   }

   public int size()
   {
      return circles.size();
   }

   /**
    * Ignores order: [A,B] equals [B,A] when sizes match and each circle here equals the circle
    * with the same id in the other list. Because the parameter type is Circles, this method is
    * chosen only when the argument's static type is Circles.
    */
   public boolean equals( Circles circles1 )
   {
      if ( circles1 == null ) return false;

      if ( size() != circles1.size() ) return false;

      for ( int i = 0, size = size(); i < size; i++ )
      {
         Circle mine = get( i );
         Circle theirs = circles1.get( mine.getId() );
         if ( !mine.equals( theirs ) )
         {
            return false;
         }
      }

      return true;
   }

   /**
    * IO and JSON failures from the request become ApiException, and a non-OK status throws with
    * the response's status and error. A JSON error while reading the body returns null instead,
    * and circles that parse to null are skipped.
    */
   public static Circles getAllFromApi( Context context ) throws ApiException
   {
      final HttpClient.HttpResponse httpResponse;
      try
      {
         httpResponse = HttpRequests.get( context, BASE_URL );
      }
      catch ( IOException e )
      {
         throw new ApiException( context, e );
      }
      catch ( JSONException e )
      {
         throw new ApiException( context, e );
      }

      final Circles circles = new Circles();

      if ( httpResponse.status != HttpStatus.OK )
      {
         throw new ApiException( httpResponse.status, httpResponse.error );
      }


      try
      {
         // A body without a "circles" array raises JSONException and so returns null.
         final JSONArray circlesJson = httpResponse.json.getJSONArray( "circles" );
         for ( int i = 0, len = circlesJson.length(); i < len; i++ )
         {
            Circle circle = Circle.fromJson( circlesJson.getJSONObject( i ) );
            if ( circle != null )
            {
               circles.addOrUpdate( circle );
            }
         }
      }
      catch ( JSONException e )
      {
         Logger.debug( LOG_TAG, "Json parsing error when getting circles" );
         return null;
      }

      return circles;
   }
}
