/*
 * Immutable contact entry of value, type and channel, parcelable for Android and buildable from
 * its Realm counterpart. Parceling writes value, type and the channel's name in that order, and
 * the private Parcel constructor reads them back in the same order, mapping a null name to a null
 * channel. Equality compares both strings with TextUtils.equals and the channel by identity, and
 * hashCode mixes the same three fields.
 */
package com.miritec.model_store.base.localstore;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class MemberCommunication implements Parcelable {
    /**
     * Android calls this CREATOR to rebuild instances from a Parcel through the private
     * constructor.
     */
    public static final Creator<MemberCommunication> CREATOR = new Creator<MemberCommunication>() {
        @Override
        public MemberCommunication createFromParcel(Parcel parcel) {
            return new MemberCommunication(parcel);
        }

        @Override
        public MemberCommunication[] newArray(int size) {
            return new MemberCommunication[size];
        }
    };
    public final Channel channel;
    public final String type;
    public final String value;

    public MemberCommunication(String value, String type, Channel channel) {
        this.value = value;
        this.type = type;
        this.channel = channel;
    }

    /**
     * Reads must follow the exact order writeToParcel writes; swapping two reads would silently
     * swap value and type.
     */
    private MemberCommunication(Parcel parcel) {
        this.value = parcel.readString();
        this.type = parcel.readString();
        String channelName = parcel.readString();
        this.channel = channelName == null ? null : Channel.valueOf(channelName);
    }

    public MemberCommunication(@NonNull MemberCommunicationRealm memberCommunicationRealm) {
        if (memberCommunicationRealm != null) {
            this.value = memberCommunicationRealm.getValue();
            this.type = memberCommunicationRealm.getType();
            // The Realm record's channel must be non-null and hold a valid enum name, or this line
            // throws.
            this.channel = memberCommunicationRealm.getChannel().getChannelTypeEnum();
            return;
        }
        throw new NullPointerException("memberCommunicationRealm");
    }

    /**
     * Converts each Realm record in list order; an empty list yields an empty list, and a null
     * list throws NullPointerException with message realmContacts.
     */
    public static List<MemberCommunication> fromRealm(@NonNull List<MemberCommunicationRealm> list) {
        if (list != null) {
            List<MemberCommunication> arrayList = new ArrayList<>(list.size());
            for (MemberCommunicationRealm memberCommunicationRealm : list) {
                arrayList.add(new MemberCommunication(memberCommunicationRealm));
            }
            return arrayList;
        }
        throw new NullPointerException("realmContacts");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.value);
        parcel.writeString(this.type);
        parcel.writeString(this.channel == null ? null : this.channel.name());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MemberCommunication)) {
            return false;
        }
        MemberCommunication memberCommunication = (MemberCommunication) obj;
        if (!TextUtils.equals(this.value, memberCommunication.value) || !TextUtils.equals(this.type, memberCommunication.type) || this.channel != memberCommunication.channel) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int channelHash = 0;
        // The result is ((17 * 31 + valueHash) * 31 + typeHash) * 31 + channelHash, with 527
        // standing for 17 * 31 and 0 for any null field.
        int result = (((527 + (this.value == null ? 0 : this.value.hashCode())) * 31) + (this.type == null ? 0 : this.type.hashCode())) * 31;
        if (this.channel != null) {
            channelHash = this.channel.hashCode();
        }
        return result + channelHash;
    }

    public enum Channel {
        /**
         * Gson writes Email or Voice and also accepts EMAIL or VOICE when reading.
         */
        @SerializedName(value = "Email", alternate = {"EMAIL"})
        EMAIL,
        @SerializedName(value = "Voice", alternate = {"VOICE"})
        VOICE
    }
}
