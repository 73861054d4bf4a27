/*
 * Ordered, mutable list of Circle objects that can be sent through a Parcel, iterated, and looked
 * up by position or by id. Position 0 counts as the default circle. The Collection constructor
 * sorts by creation time so the earliest circle comes first, while the other constructors keep the
 * incoming order. Id lookups scan linearly and call equals on ids, so both the id passed in and
 * every stored circle's id must be non-null. The helpers compare lists by plain equality, by
 * equality ignoring members and places, or by premium state only, and getAllFromApi fills an
 * instance from the network.
 */
package com.miritec.android.core.models.gson;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.ApiException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

public class Circles implements Parcelable, Iterable<Circle> {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "Circles";
	private static final Comparator<Circle> comparator = new Comparator<Circle>() {
		@Override
		public int compare(Circle object1, Circle object2) {
			// Ascending creation time: a circle created at 100 sorts before one created at 250
			// because 100 - 250 is negative.
			return (int)(object1.getCreatedAt() - object2.getCreatedAt());
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(circles);
	}

	public static final Parcelable.Creator<Circles> CREATOR = new Parcelable.Creator<Circles>() {
		public Circles createFromParcel(Parcel in) {
			return new Circles(in);
		}

		public Circles[] newArray(int size) {
			return new Circles[size];
		}
	};

	private List<Circle> circles;

	public Circles() {
		circles = new ArrayList<Circle>();
	}

	public Circles(Parcel in) {
		circles = new ArrayList<Circle>();
		in.readTypedList(circles, Circle.CREATOR);
	}

	/**
	 * Each entry is a new Circle built from the source one, so the list and its entries are
	 * separate objects from the source's; the order is kept and not re-sorted.
	 */
	public Circles(Circles circles) {
		this.circles = new ArrayList<Circle>();
		for (Circle circle : circles) {
			this.circles.add(new Circle(circle));
		}
	}

	public Circles(Collection<Circle> circles) {
		this.circles = new ArrayList<Circle>(circles);
		Collections.sort(this.circles, comparator);
	}

	@Override
	public Iterator<Circle> iterator() {
		return circles.iterator();
	}

	/**
	 * Returns null instead of throwing for an out-of-range index, which lets getDefaultCircle and
	 * equalsExcludeMembersAndPlaces probe freely.
	 */
	public Circle get(int i) {
		if (i < circles.size() && i >= 0) {
			return circles.get(i);
		} else {
			return null;
		}
	}

	/**
	 * Unlike get(int), this has no bounds check and throws for an index outside the list.
	 */
	public void set(int i, Circle circle) {
		circles.set(i, circle);
	}

	public Circle get(String id) {
		for (Circle circle : circles) {
			if (id.equals(circle.getId())) {
				return circle;
			}
		}
		return null;
	}

	public Circle getDefaultCircle() {
		return (size() > 0) ? get(0) : null;
	}

	public boolean has(String id) {
		return indexOf(id) != -1;
	}

	public int indexOf(Circle circle) {
		String circleId = circle.getId();
        
		for (int i = 0; i < size(); i++) {
			if (get(i).getId().equals(circleId)) {
                
				return i;
			}
		}
		return -1;
	}

	public int indexOf(String circleId) {
		for (int i = 0; i < size(); i++) {
			if (get(i).getId().equals(circleId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Replaces the first circle with the same id at its current position; otherwise it appends at
	 * the end without re-sorting.
	 */
	public void addOrUpdate(Circle circle) {
		String id = circle.getId();
		for (int i = 0; i < size(); i++) {
			if (get(i).getId().equals(id)) {
				set(i, circle);
				return;
			}
		}
		circles.add(circle);
	}

	public void remove(String id) {
		// Scans from the end and removes one match at most, the last circle with that id.
		for (int i = circles.size() - 1; i >= 0; i--) {
			if (circles.get(i).getId().equals(id)) {
				circles.remove(i);
				break;
			}
		}
	}

	public int size() {
		return circles.size();
	}	

	public boolean equalsExcludeMembersAndPlaces(Circles circles) {
		if (circles == this) {
			return true;
		}

		if (circles == null) {
			return false;
		}

		if (this.size() != circles.size()) {
			return false;
		}

		final int size = size();
		for (int i = 0; i < size; i++) {
			final Circle myCircle = get(i);
			final Circle otherCircle = circles.get(i);
			// Compares position by position, so the same circles in a different order count as
			// different.
			if (myCircle == null ? otherCircle != null : !myCircle.equalsExcludeMembersAndPlaces(otherCircle)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (!(o instanceof Circles)) {
			return false;
		}

		Circles oCircles = (Circles) o;

		// Delegates to List.equals, so both the order and each Circle's equals decide the result.
		return (this.circles == null ? oCircles.circles == null : this.circles.equals(oCircles.circles));
	}

	/**
	 * Matches circles by id in both directions rather than by position. For example, if this holds
	 * A,B and other holds B,A with the same premium state, each id is found in the other list and
	 * the result is false.
	 */
	public boolean isPremiumDifferent(Circles other) {
		if (other == this) {
			return false;
		} else if (other == null) {
			return true;
		} else if (this.size() != other.size()) {
			return true;
		}

		{
			final int size = size();
			for (int i = 0; i < size; i++) {
				final Circle myCircle = get(i);
				final Circle otherCircle = other.get(myCircle.getId());
				if (this.isPremiumDifferent(myCircle, otherCircle)) {
					return true;
				}
			}
		}
		{
			final int size = other.size();
			for (int i = 0; i < size; i++) {
				final Circle otherCircle = other.get(i);
				final Circle myCircle = this.get(otherCircle.getId());
				if (this.isPremiumDifferent(otherCircle, myCircle)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * When the first circle is null, the result is true only if the second one is not.
	 */
	private boolean isPremiumDifferent(Circle myCircle, Circle otherCircle) {
		return myCircle == null ? otherCircle != null : myCircle.isPremiumDifferent(otherCircle);
	}

	/**
	 * Runs the request synchronously on the calling thread with Retrofit's execute. An IOException
	 * is wrapped in an ApiException, and an unsuccessful HTTP status is turned into an exception
	 * by the platform helper.
	 */
	public static Circles getAllFromApi(Context context) throws ApiException {
		Response<Circles> circlesResponse;

		try {
			circlesResponse = Life360Platform.getInterface(context).getCircles().execute();
		} catch (IOException e) {
			throw new ApiException(context, e);
		}

		if (!circlesResponse.isSuccessful()) {
			throw Life360Platform.createApiException(context, circlesResponse);
		}

		final Circles circles = circlesResponse.body();
		final int size = circles.size();
		for (int i = 0; i < size; i++) {
			final Circle circle = circles.get(i);
			if (circle != null) {
				circles.addOrUpdate(circle);
			}
		}
		return circles;
	}
}
