package com.miritec.android.models.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of notifications. Copies, clones, append and prepend all copy each element
 * through Notification's copy constructor.
 */
public class Notifications implements Parcelable, Cloneable {

    /**
     * Request URL for fetching a list of notifications
     */
    public static final String BASE_URL = "https://android.example/v3/notifications/circles/%s";

    @SerializedName("notifications")
    private final ArrayList<Notification> mNotifications;

    /**
     * Constructor
     */
    public Notifications() {
        this.mNotifications = new ArrayList<Notification>();
    }

    /**
     * Constructor, with given list of notifications
     */
    public Notifications(final List<Notification> notifications) {
        // Each element is copied, so later changes to the caller's list or its items do not reach
        // this one.
        mNotifications = new ArrayList<Notification>(notifications.size());
        for (Notification n : notifications) mNotifications.add(new Notification(n));
    }

    /**
     * Copy constructor
     */
    public Notifications(final Notifications other) {
        mNotifications = new ArrayList<Notification>(other.mNotifications.size());
        for (Notification n : other.mNotifications) mNotifications.add(new Notification(n));
    }

    // Parcelable

    public Notifications(Parcel in) {
        // Uses the Notification class loader so the list elements can be rebuilt.
        mNotifications = in.readArrayList(Notification.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, final int flags) {
        out.writeList(mNotifications);
    }

    public static final Parcelable.Creator<Notifications> CREATOR = new Notifications$1();

    // Cloneable

    /**
     * Clone method
     *
     * @return a clone of this notifications object
     */
    @Override
    public Notifications clone() {
        return new Notifications(this);
    }

    /**
     * @return the list of notifications, or a new empty list if there are none
     */
    public List<Notification> getNotificationList() {
        // When non-empty, this returns the internal list itself, so caller edits change this
        // object. When empty, it returns a fresh list, so edits are not kept.
        if (mNotifications == null || mNotifications.size() == 0) return new ArrayList<Notification>(0);
        return mNotifications;
    }

    /**
     * Appends a set of notifications to the end of our list of notifications
     */
    public void append(Notifications notifications) {
        // Cloning first means the appended items are copies. Appending this object to itself adds
        // each item once.
        mNotifications.addAll(notifications.clone().getNotificationList());
    }


    /**
     * Prepends a set of notifications to the beginning of our list of notifications
     */
    public void prepend(Notifications notifications) {
        // Inserts the copies at index 0, ahead of the existing items, in their original order.
        mNotifications.addAll(0, notifications.clone().getNotificationList());
    }

}
