/*
 * Sends invitations to join a circle and turns the server's replies into Invite objects.
 * sendShareInvites reads each chosen device contact's name, emails and phone numbers into a JSON
 * share and posts the batch to the share endpoint. processSharesResponse then builds one Invite
 * per returned share, with any SMS the device should send. resend posts existing invites to a
 * circle again and texts from the device the invitees the server did not text itself.
 * asyncResendInvites runs resend on the shared executor.
 */
package com.miritec.android.core.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.FamilyMemberFeatures;
import com.miritec.android.core.models.gson.ShareAppData;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.core.services.SmsSenderService;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.I18nPhoneUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.inapppurchase.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class Invite {

    /**
     * Describes one text message taken from a share's smsData entry: the target phone, the message
     * body and a URL.
     */
    public static class SmsData {
        public String mUserId;
        public String mPhone;
        public String mMessage;
        public String mUrl;
    }

    private static final String LOG_TAG = "Invite";

    /**
     * JSON keys and request parameter names, used both to build requests and to read responses.
     */
    private static final String NAME = "name";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    private static final String COUNTRY_CODE = "countryCode";
    private static final String RECOMMENDER = "recommender";
    private static final String CIRCLE_ID = "circleId";
    private static final String MESSAGE = "message";
    private static final String URL = "url";
    private static final String SHARES = "shares";
    private static final String SENT_SMS = "sentSMS";
    private static final String SMS_DATA = "smsData";
    private static final String TOTAL_SENT = "totalSent";
    private static final String REQUIRED_FOR_PREMIUM = "requiredForPremium";
    private static final String IS_PREMIUM = "isPremium";
    private static final String FREE_PREMIUM_EARNED = "freePremiumEarned";
    private static final String INVITES = "invites";
    private static final String INVITE_USER_ID = "inviteUserId";
    private static final String REINVITES = "reinvites";

    public final String mUserId;

    /**
     * Starts true, but processSharesResponse overwrites it with optBoolean, which yields false
     * when the reply omits sentSMS.
     */
    public boolean mSentSms = true;
    public List<SmsData> mSmsDataList;

    public FamilyMember mMember;

    public Invite(String userId) {
        mUserId = userId;
    }

    /**
     * member must not be null, since its id is read before anything else.
     */
    public Invite(FamilyMember member) {
        this(member.getId());
        mMember = member;
    }

    /**
     * Builds a bare member from the given id, email and phone, so resend has contact details to
     * post.
     */
    public Invite(String userId, String email, String phone) {
        this(userId);
        FamilyMember member = new FamilyMember();
        member.id = userId;
        member.loginEmail = email;
        member.phoneNumber = phone;
        mMember = member;
    }

    /**
     * Blocks on the network call through execute(), so it must run off the main thread. With no
     * lookups it returns an empty ShareAppData and sends nothing. An HTTP failure, a missing body,
     * or an IO or JSON error ends in an ApiException.
     */
    public static ShareAppData sendShareInvites(final Context context, String userId,
            String circleId, String[] contactLookups)
            throws ApiException {
        ShareAppData resultData = new ShareAppData();
        if (contactLookups == null || contactLookups.length == 0) return resultData;

        JSONArray shares = new JSONArray();
        for (String contactId : contactLookups) {
            JSONObject share = new JSONObject();
            FamilyMember member = new FamilyMember();
            member.features = new FamilyMemberFeatures.Builder().setPendingInvite(true).build();
            // Get name for share object from contact id lookup
            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                    contactId);
            // The lookup key is resolved to a display name first. A contact with no matching row
            // is skipped entirely, so no share is sent for it.
            Cursor cursor = context.getContentResolver().query(
                    contactUri, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                    null, null, null);
            if (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // The finally block closes the cursor both after a successful put and on the
                // continue taken when put fails.
                try {
                    share.put(NAME, name);
                } catch (JSONException e) {
                    L360Log.logError(LOG_TAG, "Could not set name", e);
                    continue;
                } finally {
                    cursor.close();
                }
            } else {
                cursor.close();
                continue;
            }

            // Add all emails to share object
            JSONArray emails = new JSONArray();
            // Selects the Data rows of the email MIME type that belong to this lookup key.
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                    ContactsContract.Data.MIMETYPE + " = ? AND "
                            + ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + " = ?",
                    new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            contactId}, null);
            while (cursor.moveToNext()) {
                try {
                    emails.put(emails.length(), cursor.getString(0));
                } catch (JSONException e) {
                    L360Log.logError(LOG_TAG, "Cannot add email", e);
                }
            }
            // The email key is set only when at least one address was found, so a share can carry
            // only a name and phones.
            if (emails.length() > 0) {
                try {
                    share.put(EMAIL, emails);
                    member.loginEmail = emails.getString(0);
                } catch (JSONException e) {
                    L360Log.logError(LOG_TAG, "Cannot add email", e);
                }
            }
            cursor.close();

            // Add all phone numbers to share object
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.Data.MIMETYPE + " = ? AND "
                            + ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                            contactId}, null);
            JSONArray phones = new JSONArray();
            JSONArray countryCodes = new JSONArray();
            // Each number goes through parseValidNumber. Only numbers with both a country code and
            // a national number are kept, so phones and countryCodes stay parallel. For example, a
            // number parsed as country code 44 and national number 2071234567 adds "2071234567" at
            // index i of phones and "44" at index i of countryCodes.
            while (cursor.moveToNext()) {
                String phoneOrig = cursor.getString(0);
                if (!TextUtils.isEmpty(phoneOrig)) {
                    Phonenumber.PhoneNumber phone = I18nPhoneUtils.parseValidNumber(context, phoneOrig);
                    if (phone != null && phone.hasCountryCode() && phone.hasNationalNumber()) {
                        phones.put("" + phone.getNationalNumber());
                        countryCodes.put("" + phone.getCountryCode());
                    }
                }
            }
            cursor.close();
            if (phones.length() > 0) {
                try {
                    share.put(PHONE, phones);
                    share.put(COUNTRY_CODE, countryCodes);
                } catch (JSONException e) {
                    L360Log.logError(LOG_TAG, "Cannot add phone", e);
                }
            }

            // The share is added even when it holds only a name.
            try {
                shares.put(shares.length(), share);
            } catch (JSONException e) {
                L360Log.logError(LOG_TAG, "Could not add person to array", e);
            }
        }

        // Send POST request to url
        Map<String, String> params = new HashMap<>();
        // Sends the shares as one JSON string, with recommender fixed at "0" and the target circle
        // id.
        try {
            params.put(SHARES, shares.toString());
            params.put(RECOMMENDER, "0");
            params.put(CIRCLE_ID, circleId);

            Response<ResponseBody> apiResponse =
                    Life360Platform.getInterface(context).shareLife360(params).execute();
            // A non-successful HTTP status is turned into an ApiException by the platform helper.
            if (!apiResponse.isSuccessful()) {
                throw Life360Platform.createApiException(context, apiResponse);
            }
            // A missing body leaves response null, which is reported with the generic processing
            // error.
            JSONObject response = null;
            if (apiResponse.body() != null) {
                response = new JSONObject(apiResponse.body().string());
            }
            if (response == null) {
                throw new ApiException(context.getString(R.string.generic_processing_error));
            }
            String positiveResponse = "Positive response: " + apiResponse.body().toString();

            resultData = processSharesResponse(response, userId);
        } catch (IOException e) {
            L360Log.logError(LOG_TAG, "Could not send invites", e);
            throw new ApiException(context, e);
        } catch (JSONException e) {
            L360Log.logError(LOG_TAG, "Could not parse response", e);
            throw new ApiException(context, e);
        }

        return resultData;
    }

    /**
     * The reply must contain a "shares" array, otherwise getJSONArray throws a JSONException.
     * Every Invite gets the same userId, the one passed in, not an invitee's id. mSmsDataList
     * stays null when a share has no smsData. Missing strings become "" through optString, and
     * missing counts become 0 through optInt.
     */
    private static ShareAppData processSharesResponse(JSONObject response, String userId)
            throws JSONException {
        JSONArray sharesRs = response.getJSONArray(SHARES);
        List<Invite> invites = new ArrayList<>(sharesRs.length());
        for (int i = 0; i < sharesRs.length(); i++) {
            JSONObject shareRs = sharesRs.getJSONObject(i);
            Invite invite = new Invite(userId);
            // optBoolean accepts a JSON boolean or the strings "true" and "false". Anything else,
            // such as 1 or 0, reads as false.
            invite.mSentSms = shareRs.optBoolean(SENT_SMS);
            JSONArray smsDataArray = shareRs.optJSONArray(SMS_DATA);
            if (smsDataArray != null) {
                invite.mSmsDataList = new ArrayList<>(smsDataArray.length());
                for (int k = 0; k < smsDataArray.length(); k++) {
                    JSONObject smsDataObject = smsDataArray.getJSONObject(k);
                    SmsData smsData = new SmsData();
                    smsData.mUserId = userId;
                    smsData.mPhone = smsDataObject.optString(PHONE);
                    smsData.mMessage = smsDataObject.optString(MESSAGE);
                    smsData.mUrl = smsDataObject.optString(URL);

                    invite.mSmsDataList.add(smsData);
                }
            }
            invites.add(invite);
        }

        ShareAppData resultData = new ShareAppData();
        resultData.aShares = invites;
        resultData.aTotalSent = response.optInt(TOTAL_SENT);
        resultData.aRequiredForPremium = response.optInt(REQUIRED_FOR_PREMIUM);
        resultData.aIsPremium = response.optBoolean(IS_PREMIUM);
        resultData.aFreePremiumEarned = response.optInt(FREE_PREMIUM_EARNED);

        return resultData;
    }

    /**
     * Sends the invites again on a background thread. Failures are only logged.
     */
    public static void asyncResendInvites(Context context, final String circleId, final List<Invite> invites) {
        // Returns silently when the circle id is empty or there are no invites. The application
        // context keeps the background task from holding the caller's context.
        if (TextUtils.isEmpty(circleId) || invites == null || invites.isEmpty()) return;
        final Context appContext = context.getApplicationContext();
        Life360Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    resend(appContext, circleId, invites);
                } catch (ApiException e) {
                    L360Log.logError(LOG_TAG, "error resending invite", e);
                }
            }
        });
    }

    /**
     * Posts the invitees to the circle, then texts from the device those the server did not
     * text (sentSMS 0 with smsData).
     */
    public static void resend(Context context, String circleId, List<Invite> invites) throws ApiException {
        // Blocks on the network call, so callers run it off the main thread, as asyncResendInvites
        // does. Each invite must have a non-null mMember, because its name is read without a
        // check.
        try {
            JSONArray invitesArray = new JSONArray();
            for (Invite invite : invites) {
                JSONObject invitee = new JSONObject();
                invitee.put(INVITE_USER_ID, invite.mUserId);
                invitee.put(NAME, invite.mMember.getFullName());
                if (!TextUtils.isEmpty(invite.mMember.getEmail())) invitee.put(EMAIL, invite.mMember.getEmail());
                Phonenumber.PhoneNumber phone = invite.mMember.getPhoneNumber();
                // The phone is posted as a numeric country code plus the national number written
                // as a decimal string.
                if (phone != null) {
                    invitee.put(COUNTRY_CODE, phone.getCountryCode());
                    invitee.put(PHONE, Long.toString(phone.getNationalNumber()));
                }
                invitesArray.put(invitee);
            }
            Map<String, String> params = new HashMap<>();
            params.put(INVITES, invitesArray.toString());
            Response<ResponseBody> response =
                    Life360Platform.getInterface(context).resendInvites(circleId, params).execute();
            if (!response.isSuccessful()) {
                throw Life360Platform.createApiException(context, response);
            }
            // A reply with no body counts as success with nothing to text.
            if (response.body() == null) return;
            JSONArray sent = new JSONObject(response.body().string()).getJSONArray(INVITES);
            for (int i = 0; i < sent.length(); i++) {
                JSONObject inviteObject = sent.getJSONObject(i);
                JSONArray smsDataArray = inviteObject.optJSONArray(SMS_DATA);
                // optInt defaults to 1, so an entry without sentSMS counts as already texted. Only
                // entries with sentSMS 0 or below that also carry smsData are texted from the
                // device. For example, {"sentSMS":0,"smsData":[a,b]} sends two messages, while
                // {"smsData":[a]} sends none.
                if (inviteObject.optInt(SENT_SMS, 1) > 0 || smsDataArray == null) continue;
                for (int k = 0; k < smsDataArray.length(); k++) {
                    JSONObject sms = smsDataArray.getJSONObject(k);
                    // Each message is sent under the REINVITES tag, using the invitee id, phone
                    // and message from the smsData entry.
                    SmsSenderService.sendSms(context, REINVITES, sms.optString(INVITE_USER_ID),
                            sms.optString(PHONE), sms.optString(MESSAGE), 0, null);
                }
            }
        } catch (IOException | JSONException e) {
            // IO and JSON failures are wrapped in ApiException. The ApiException from a failed
            // HTTP status is thrown before this catch and passes through as is.
            throw new ApiException(context, e);
        }
    }
}
