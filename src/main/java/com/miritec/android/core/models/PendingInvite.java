/*
 * Models an invitation to join a circle and carries it between Android components as a Parcelable.
 * Instances come from fromJSON, which reads a server response, or from createBranchInvite, which
 * fills only a subset of fields. getInvitesFromApi fetches and parses the whole pending list.
 * accept and decline each send mId with mSecret to the server and block until it replies.
 */
package com.miritec.android.core.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import okhttp3.ResponseBody;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class PendingInvite implements Parcelable {

    private final static String LOG_TAG = "PendingInvite";

    /**
     * Server "udid" of the invite; equals and hashCode compare only this field.
     */
    private String mId;
    private String mInviteeFirstName;
    private String mInviteeLastName;
    private String mInviteeEmail;
    private String mInviteePhone;
    private String mInvitedByFirstName;
    private String mInvitedByLastName;
    private Circle mCircle;
    /**
     * Sent together with mId in accept and decline requests; it has no getter.
     */
    private String mSecret;

    /**
     * Used by the static factories, which assign the fields directly.
     */
    private PendingInvite() {
    }

    /**
     * Parcel reads are positional, so this order must match writeToParcel exactly; adding or
     * reordering a field on one side alone shifts every later value.
     */
    public PendingInvite(Parcel parcel) {
        mId = parcel.readString();
        mInviteeFirstName = parcel.readString();
        mInviteeLastName = parcel.readString();
        mInviteeEmail = parcel.readString();
        mInviteePhone = parcel.readString();
        mInvitedByFirstName = parcel.readString();
        mInvitedByLastName = parcel.readString();
        mCircle = parcel.readParcelable(getClass().getClassLoader());
        mSecret = parcel.readString();
    }

    public String getInvitedByFirstName() {
        return mInvitedByFirstName;
    }

    public String getInvitedByLastName() {
        return mInvitedByLastName;
    }

    public Circle getCircle() {
        return mCircle;
    }

    public String getInviteeFirstName() {
        return mInviteeFirstName;
    }

    public String getInviteeLastName() {
        return mInviteeLastName;
    }

    public String getInviteeEmail() {
        return mInviteeEmail;
    }

    public String getId() {
        return mId;
    }

    /**
     * Returns the same value as getId.
     */
    public String getInviteId() {
    	return mId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PendingInvite) {
            // Only ids are compared, so two invites with the same id but different names are
            // equal, which keeps this consistent with hashCode.
            return getId().equals(((PendingInvite)o).getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0.
        return mId == null ? 0 : mId.hashCode();
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PendingInvite> CREATOR = new Parcelable.Creator<PendingInvite>() {
        public PendingInvite createFromParcel(Parcel parcel) {
            return new PendingInvite(parcel);
        }

        public PendingInvite[] newArray(int size) {
            return new PendingInvite[size];
        }
    };

    /**
     * Writes mInviteePhone and mSecret even though neither has a getter, so they survive a round
     * trip through an Intent or saved state.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mId);
        parcel.writeString(mInviteeFirstName);
        parcel.writeString(mInviteeLastName);
        parcel.writeString(mInviteeEmail);
        parcel.writeString(mInviteePhone);
        parcel.writeString(mInvitedByFirstName);
        parcel.writeString(mInvitedByLastName);
        parcel.writeParcelable(mCircle, 0);
        parcel.writeString(mSecret);
    }

    public static ArrayList<PendingInvite> fromJSONArray(JSONArray jsonArray) throws JSONException {
        // If any element is malformed, the JSONException aborts the whole list rather than
        // skipping that entry.
        ArrayList<PendingInvite> invites = new ArrayList<PendingInvite>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            invites.add(fromJSON(jsonArray.getJSONObject(i)));
        }
        return invites;
    }

    public static PendingInvite fromJSON(JSONObject invite) throws JSONException {
        PendingInvite pendingInvite = new PendingInvite();
        // The "invitedBy", "invite" and "circle" objects are required and throw if absent, but the
        // inviter's names fall back to an empty string through optString.
        JSONObject inviteBy = invite.getJSONObject("invitedBy");
        pendingInvite.mInvitedByFirstName = inviteBy.optString("firstName");
        pendingInvite.mInvitedByLastName = inviteBy.optString("lastName");
        JSONObject inviteObj = invite.getJSONObject("invite");
        // "udid", "secret" and "firstName" are mandatory, while last name, phone and email default
        // to an empty string.
        pendingInvite.mId = inviteObj.getString("udid");
        pendingInvite.mSecret = inviteObj.getString("secret");
        pendingInvite.mInviteeFirstName = inviteObj.getString("firstName");
        pendingInvite.mInviteeLastName = inviteObj.optString("lastName");
        pendingInvite.mInviteePhone = inviteObj.optString("phone");
        pendingInvite.mInviteeEmail = inviteObj.optString("email");

        pendingInvite.mCircle = Circle.fromJson(invite.getJSONObject("circle"));
        return pendingInvite;
    }

    public static ArrayList<PendingInvite> getInvitesFromApi(Context ctx) throws ApiException {
        JSONArray invitesJson = null;
        try {
            // execute() is synchronous, so this call blocks the calling thread until the server
            // answers.
            Response<ResponseBody> response = Life360Platform.getInterface(ctx).getPendingInvites().execute();

            if (response.isSuccessful()) {
                if (response.body() != null) {
                    // string() consumes the body stream, so the body can be read only this once.
                    String resp = response.body().string();
                    invitesJson = new JSONArray(resp);

                }
            } else {
                throw Life360Platform.createApiException(ctx, response);
            }

            // Reached when the request succeeded but there was no body to parse.
            if (invitesJson == null) {
                throw new ApiException(ctx.getString(R.string.generic_processing_error));
            }

            return fromJSONArray(invitesJson);
        } catch (IOException e) {
            Logger.error(LOG_TAG, "Could not contact Orbitline", e);
            throw new ApiException(ctx, e);
        } catch (JSONException e) {
            Logger.error(LOG_TAG, "Problem", e);
            throw new ApiException(ctx, e);
        }
    }

    /**
     * Only id, secret, first name, phone and circle are set; the other name and email fields stay
     * null, unlike fromJSON, which gives empty strings.
     */
    public static PendingInvite createBranchInvite(String id, String secret, String firstName, String phone, Circle circle) {
    	PendingInvite invite = new PendingInvite();
    	invite.mId = id;
    	invite.mSecret = secret;
    	invite.mInviteeFirstName = firstName;
        invite.mInviteePhone = phone;
    	invite.mCircle = circle;
    	return invite;
    }

    public void decline(Context ctx) throws ApiException {
        try {
            Response<Void> response = Life360Platform.getInterface(ctx).declineInvite(mId, mSecret).execute();

            // A response outside the success range becomes an ApiException built from that
            // response.
            if (!response.isSuccessful()) {
                throw Life360Platform.createApiException(ctx, response);
            }
        } catch (IOException e) {
            Logger.error(LOG_TAG, "Could not connect", e);
            throw new ApiException(ctx, e);
        }
    }

    public void accept(Context ctx) throws ApiException {
        try {
            Response<Void> response = Life360Platform.getInterface(ctx).acceptInvite(mId, mSecret).execute();

            if (!response.isSuccessful()) {
                throw Life360Platform.createApiException(ctx, response);
            } else {
                // These refreshes run only after the server accepts, so that the circle just
                // joined and its features are reloaded.
                UpdateService.requestAllCircles(ctx);
                Features.update(ctx, true);
            }
        } catch (IOException e) {
            Logger.error(LOG_TAG, "Could not connect", e);
            throw new ApiException(ctx, e);
        }
    }
}
