/*
 * Base for parcelable entities identified by one final id. writeToParcel stores the id's runtime
 * class and then the id, and the Parcel constructor reads them back in that order, using that
 * class's loader to restore the id.
 */
package com.miritec.model_store.base.entity;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public abstract class Entity<IdType extends Identifier> implements Parcelable {
    private final IdType id;

    protected Entity(IdType id) {
        this.id = id;
    }

    public IdType getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    protected Entity(Parcel in) {
        id = (IdType) in.readValue(((Class) in.readSerializable()).getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(id.getClass());
        dest.writeValue(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
