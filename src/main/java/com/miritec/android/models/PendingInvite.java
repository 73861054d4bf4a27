/*
 * Models an invitation pending for the user that was parsed from the pending-invites API, and
 * passes it between Android components as a Parcelable. getInvitesFromApi fetches the list, and
 * fromJSONArray builds one instance per element through fromJSON. accept and decline later post
 * the stored secret to an endpoint keyed by the invite id. The Parcel constructor and
 * writeToParcel must keep the same field order, because a Parcel is read back by position.
 */
package com.miritec.android.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.models.gson.Features;
import com.miritec.android.services.UpdateService;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.HttpStatus;
import com.miritec.android.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingInvite implements Parcelable {
  private String mId;
  /**
   * Sent as the "secret" parameter by accept and decline, and written to the Parcel so it survives
   * being passed between components.
   */
  private String mSecret;
  private String mInviteeFirstName;
  private String mInviteeLastName;
  private String mInviteePhone;
  private String mInviteeEmail;
  private String mInvitedByFirstName;
  private String mInvitedByLastName;

  private Circle mCircle;

  private static final String LOG_TAG = "PendingInvite";
  public static final String INVITES_PENDING_URL = "https://api.example/v3/users/invites/pending";
  public static final String ACCEPT_URL = "https://api.example/v3/invites/%s/accept";
  public static final String DECLINE_URL = "https://api.example/v3/invites/%s/decline";

  /**
   * Used only by fromJSON, which fills the fields directly.
   */
  private PendingInvite() {
  }

  /**
   * Reads in exactly the order writeToParcel writes: id, invitee first, last, email and phone,
   * inviter first and last, circle, secret. Changing one side without the other shifts every later
   * field.
   */
  public PendingInvite(Parcel in) {
    mId = in.readString();
    mInviteeFirstName = in.readString();
    mInviteeLastName = in.readString();
    mInviteeEmail = in.readString();
    mInviteePhone = in.readString();
    mInvitedByFirstName = in.readString();
    mInvitedByLastName = in.readString();
    // This class's loader is used to resolve the Circle parcelable.
    mCircle = in.readParcelable(getClass().getClassLoader());
    mSecret = in.readString();
  }

  public String getInviteId() {
    return mId;
  }

  public String getInviteeEmail() {
    return mInviteeEmail;
  }

  public String getInviteeFirstName() {
    return mInviteeFirstName;
  }

  public String getInviteeLastName() {
    return mInviteeLastName;
  }

  public Circle getCircle() {
    return mCircle;
  }

  @Override
  public boolean equals(Object o) {
    // Equality rests on the invite id alone, so instances parsed from separate fetches with the
    // same id compare equal, which matches hashCode.
    return (o instanceof PendingInvite) && getId().equals(((PendingInvite) o).getId());
  }

  @Override
  public int hashCode() {
    // A null id hashes to 0.
    return mId == null ? 0 : mId.hashCode();
  }

  /**
   * Performs a GET on the pending-invites endpoint and parses the body. A non-success status
   * becomes an ApiException carrying the server status and message. IO and JSON failures are
   * logged and wrapped in an ApiException built from the context.
   */
  public static ArrayList<PendingInvite> getInvitesFromApi(Context context) throws ApiException {
    try {
      HttpClient.HttpResponse url = HttpRequests.get(context, INVITES_PENDING_URL);
      if (HttpStatus.isSuccess(url.status)) {
        return fromJSONArray(url.data);
      } else {
        throw new ApiException(url.status, url.message);
      }
    } catch (IOException e) {
      Logger.error(LOG_TAG, "Could not contact ExampleApp", e);
      throw new ApiException(context, e);
    } catch (JSONException je) {
      Logger.error(LOG_TAG, "Problem", je);
      throw new ApiException(context, je);
    }
  }

  public static ArrayList<PendingInvite> fromJSONArray(JSONArray data) throws JSONException {
    // Presized to the array length, since each element yields exactly one invite.
    ArrayList<PendingInvite> invites = new ArrayList<>(data.length());
    for (int i = 0; i < data.length(); i++) {
      invites.add(fromJSON(data.getJSONObject(i)));
    }
    return invites;
  }

  /**
   * Expects the objects "invitedBy", "invite" and "circle". The getJSONObject and getString calls
   * throw JSONException when a key is missing, so udid, secret and the invitee first name are
   * required. The optString fields become an empty string when absent.
   */
  public static PendingInvite fromJSON(JSONObject data) throws JSONException {
    PendingInvite invite = new PendingInvite();
    JSONObject invitedBy = data.getJSONObject("invitedBy");
    invite.mInvitedByFirstName = invitedBy.optString("firstName");
    invite.mInvitedByLastName = invitedBy.optString("lastName");
    JSONObject invitee = data.getJSONObject("invite");
    invite.mId = invitee.getString("udid");
    invite.mSecret = invitee.getString("secret");
    invite.mInviteeFirstName = invitee.getString("firstName");
    invite.mInviteeLastName = invitee.optString("lastName");
    invite.mInviteePhone = invitee.optString("phone");
    invite.mInviteeEmail = invitee.optString("email");
    invite.mCircle = Circle.fromJson(data.getJSONObject("circle"));
    return invite;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mId);
    dest.writeString(mInviteeFirstName);
    dest.writeString(mInviteeLastName);
    dest.writeString(mInviteeEmail);
    dest.writeString(mInviteePhone);
    dest.writeString(mInvitedByFirstName);
    dest.writeString(mInvitedByLastName);
    // The flags value 0 asks for no special write behavior.
    dest.writeParcelable(mCircle, 0);
    dest.writeString(mSecret);
  }

  public static final Creator<PendingInvite> CREATOR = new Creator<PendingInvite>() {

    @Override
    public PendingInvite createFromParcel(Parcel source) {
      return new PendingInvite(source);
    }

    @Override
    public PendingInvite[] newArray(int size) {
      return new PendingInvite[size];
    }
  };

  public String getId() {
    return mId;
  }

  /**
   * Formats the invite id into the decline URL and posts the secret. A non-success status is
   * rethrown as an ApiException, and connection or parse failures are logged and wrapped.
   */
  public void decline(Context context) throws ApiException {
    String url = String.format(DECLINE_URL, mId);
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("secret", mSecret);
    try {
      HttpClient.HttpResponse result = HttpRequests.post(context, url, params);
      if (HttpStatus.isSuccess(result.status)) {
      } else {
        throw new ApiException(result.status, result.message);
      }
    } catch (IOException e) {
      Logger.error(LOG_TAG, "Could not connect", e);
      throw new ApiException(context, e);
    } catch (JSONException e) {
      Logger.error(LOG_TAG, "Unexpected response", e);
      throw new ApiException(context, e);
    }
  }

  public void accept(Context context) throws ApiException {
    String url = String.format(ACCEPT_URL, mId);
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("secret", mSecret);
    try {
      HttpClient.HttpResponse result = HttpRequests.post(context, url, params);
      // Only after the server accepts are the circles re-requested and the features forced to
      // update, so local state picks up the new membership.
      if (HttpStatus.isSuccess(result.status)) {
        // update the circles
        UpdateService.requestAllCircles(context);
        // update the status of the features
        Features.getInstance(context).update(true);
      } else {
        throw new ApiException(result.status, result.message);
      }
    } catch (IOException e) {
      Logger.error(LOG_TAG, "Could not connect", e);
      throw new ApiException(context, e);
    } catch (JSONException e) {
      Logger.error(LOG_TAG, "Unexpected response", e);
      throw new ApiException(context, e);
    }
  }

  public String getInvitedByFirstName() {
    return mInvitedByFirstName;
  }

  public String getInvitedByLastName() {
    return mInvitedByLastName;
  }
}
