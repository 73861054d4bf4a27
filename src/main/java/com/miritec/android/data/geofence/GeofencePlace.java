/*
 * Named circular place with an owner and a category, built from a MapLocation location plus a
 * radius, that can be passed between components as a Parcelable. Its parcel form appends id, name,
 * radius, owner and the category's ordinal after the base data. Equality compares all of those
 * plus the location field.
 */
package com.miritec.android.data.geofence;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.DistanceFormatter;
import com.miritec.GeofencePlaceCreator;
import com.miritec.PlaceType;
import com.miritec.android.data.map.MapLocation;

public class GeofencePlace extends MapLocation implements Parcelable {
   /**
    * Defaults are empty strings, a zero radius and OTHER, so a no-arg instance starts with a
    * non-null id, name, owner and category.
    */
   public String pid = "";
   public String name = "";
   public float radius = 0.0f;
   public String ownerUserId = "";
   public PlaceType placeType = PlaceType.OTHER;

   public GeofencePlace() {
   }

   public GeofencePlace(String pid, String name, Location loc, float radius, String ownerUserId) {
      super(loc);
      this.pid = pid;
      this.name = name;
      this.radius = radius;
      this.ownerUserId = ownerUserId;
   }

   @Override
public	int
	describeContents() {
      return 0;
   }

   @Override
public	void
	writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeString(pid);
      out.writeString(name);
      out.writeFloat(radius);
      out.writeString(ownerUserId);
      // The category goes out as its enum ordinal; the Parcel constructor maps 0 to 5 back to
      // HOME, SCHOOL, WORK, SHOP, PLAY and PARK, so it only round-trips if PlaceType declares them
      // in that order.
      out.writeInt(placeType.ordinal());
   }

   public static final Parcelable.Creator<GeofencePlace> CREATOR = new GeofencePlaceCreator();

   public GeofencePlace(Parcel in) {
      super(in);
      pid = in.readString();
      name = in.readString();
      radius = in.readFloat();
      ownerUserId = in.readString();
      // Any value outside 0 to 5 falls back to OTHER, so an unexpected ordinal never throws here.
      switch (in.readInt()) {
      case 0:
         placeType = PlaceType.HOME;
         break;
      case 1:
         placeType = PlaceType.SCHOOL;
         break;
      case 2:
         placeType = PlaceType.WORK;
         break;
      case 3:
         placeType = PlaceType.SHOP;
         break;
      case 4:
         placeType = PlaceType.PLAY;
         break;
      case 5:
         placeType = PlaceType.PARK;
         break;
      default:
         placeType = PlaceType.OTHER;
         break;
      }
   }

public	String
	getPid() {
      return pid;
   }

public	void
	setPid(String pid) {
      this.pid = pid;
   }

public	String
	getName() {
      return name;
   }

public	void
	setName(String name) {
      this.name = name;
   }

public	float
	getRadius() {
      return radius;
   }

public	void
	setRadius(float radius) {
      this.radius = radius;
   }

public	String
	getOwnerUserId() {
      return this.ownerUserId;
   }

public	PlaceType
	getPlaceType() {
      return this.placeType;
   }

public	void
	setPlaceType(PlaceType placeType) {
      this.placeType = placeType;
   }

   @Override
public	boolean
	equals(Object o) {
      if (o == this)
         return true;
      if (!(o instanceof GeofencePlace))
         return false;
      GeofencePlace place = (GeofencePlace)o;
      // Each field goes through DistanceFormatter.areEqual; the radius is boxed with Float.valueOf
      // so it is passed as an object like the other fields.
      return 
         DistanceFormatter.areEqual(place.pid, pid) &&
         DistanceFormatter.areEqual(place.name, name) &&
         DistanceFormatter.areEqual(place.loc, loc) &&
         DistanceFormatter.areEqual(Float.valueOf(place.radius), Float.valueOf(radius)) && 
         DistanceFormatter.areEqual(place.ownerUserId, ownerUserId) && 
         DistanceFormatter.areEqual(place.placeType, placeType);
   }

   @Override
public	String
	toString() {
      return "GeofencePlace [pid=" + pid + ", name=" + name + ", radius=" + radius + ", ownerUserId=" + ownerUserId + ", placeType=" + placeType + "]"; 
   }

}
