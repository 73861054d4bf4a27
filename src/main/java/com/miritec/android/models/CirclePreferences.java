/*
 * Per-circle notification choices for SMS, email and push, loaded from and saved to a web API and
 * passable between components as a Parcelable. getFromApi builds an instance from the JSON body of
 * a GET. The instance saveToApi sends all three flags with a PUT, while the static one changes a
 * single flag. Flags travel as 1 or 0 both on the wire and in the parcel.
 */
package com.miritec.android.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.communication.http.HttpClient.HttpResponse;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.HttpStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CirclePreferences implements Parcelable {
   private static final String LOG_TAG = "CirclePreferences";
   public String id;
   public boolean sendSMS;
   public boolean sendEmail;
   public boolean sendPush;
   public static final String SMS_PARAM = "sms";
   public static final String EMAIL_PARAM = "email";
   public static final String PUSH_PARAM = "push";

   private	CirclePreferences() {
   }

   /**
    * Email is read with getInt, so a missing email key throws JSONException, while missing sms or
    * push keys read as 0 and become false; only the exact value 1 counts as true, so 2 reads as
    * false.
    */
   public	CirclePreferences(JSONObject json, String circleId)
         throws JSONException {
      this.id = circleId;
      sendEmail = (json.getInt(EMAIL_PARAM) == 1) ? true : false;
      sendSMS = (json.optInt(SMS_PARAM) == 1) ? true : false;
      sendPush = (json.optInt(PUSH_PARAM) == 1) ? true : false;
   }

   /**
    * Read order is id, email, SMS, push and must match writeToParcel; any positive int reads back
    * as true.
    */
   public	CirclePreferences(Parcel in) {
      this.id = in.readString();
      this.sendEmail = in.readInt() > 0;
      this.sendSMS = in.readInt() > 0;
      this.sendPush = in.readInt() > 0;
   }

   @Override
public	int
	describeContents() {
      return 0;
   }

   @Override
public	void
	writeToParcel(Parcel dest, int flags) {
      dest.writeString(id);
      dest.writeInt(sendEmail ? 1 : 0);
      dest.writeInt(sendSMS ? 1 : 0);
      dest.writeInt(sendPush ? 1 : 0);
   }

   public static CirclePreferences getFromApi(Context context, String circleId)
         throws ApiException {
      final String url = "https://android.tracker.example/v3/circles/" + circleId + "/member/preferences";
      try {
         HttpResponse response = HttpRequests.get(context, url);
         // Only exactly OK is accepted here, whereas both save methods accept any status that
         // HttpStatus.isSuccess allows.
         if (response.status != HttpStatus.OK) {
            throw new ApiException(response.status, response.errorMessage);
         }
         return new CirclePreferences(response.json, circleId);
      } catch (IOException e) {
         throw new ApiException(e.getLocalizedMessage());
      } catch (JSONException e) {
         throw new ApiException(e.getLocalizedMessage());
      }
   }
   
   public void saveToApi(Context context) throws ApiException {
      Map<String, String> params = new HashMap<String, String>();
      // All three flags are sent on every call, each as "1" or "0".
      params.put(SMS_PARAM, sendSMS ? "1" : "0");
      params.put(EMAIL_PARAM, sendEmail ? "1" : "0");
      params.put(PUSH_PARAM, sendPush ? "1" : "0");
      try {
         HttpResponse response = HttpRequests.put(context, "https://android.tracker.example/v3/circles/" + id + "/member/preferences", params);
         if (!HttpStatus.isSuccess(response.status)) {
            throw new ApiException(response.status, response.errorMessage);
         }
      } 
      catch (IOException e) {
         throw new ApiException(context, e);
      }
      catch (JSONException e) {
         throw new ApiException(context, e);
      }
   }
   
   public static void saveToApi(Context context, String circleId, String param, boolean state) throws ApiException {
      Map<String, String> params = new HashMap<String, String>();
      // Sends only the one key given; for example, PUSH_PARAM with state false sends push=0 and
      // nothing else.
      params.put(param, state ? "1" : "0");
      try {
         HttpResponse response = HttpRequests.put(context, "https://android.tracker.example/v3/circles/" + circleId + "/member/preferences", params);
         if (!HttpStatus.isSuccess(response.status)) {
            throw new ApiException(response.status, response.errorMessage);
         }
      } 
      catch (IOException e) {
         // Unlike getFromApi, failures here use the ApiException constructor that takes the
         // context and the exception itself.
         throw new ApiException(context, e);
      }
      catch (JSONException e) {
         throw new ApiException(context, e);
      }
   }
   
   public static final Parcelable.Creator<CirclePreferences> CREATOR = new Parcelable.Creator<CirclePreferences>() {
      @Override
      public CirclePreferences createFromParcel(Parcel in) {
         return new CirclePreferences(in);
      }

      @Override
      public CirclePreferences[] newArray(int size) {
         return new CirclePreferences[size];
      }
   };
}
