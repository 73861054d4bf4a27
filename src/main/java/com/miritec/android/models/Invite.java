/*
 * Invites people to a circle, or shares the app with contacts, by building JSON entries and
 * posting them to the server. The server replies with an `Invite` per entry, telling whether it
 * already sent the SMS. Any message it did not send is handed to `SmsSenderService` by `sendSms`.
 * Every such send uses the one static `mFailedListener`, which on failure asks the server to send
 * the SMS itself through `forceSms`. The `async*` wrappers run `resend` on the background executor
 * and report failure either as a toast or through a `ResultReceiver`.
 */
package com.miritec.android.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.miritec.android.AppExecutors;
import com.miritec.android.communication.http.HttpClient.HttpResponse;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.FamilyMember.AgeGroup;
import com.miritec.android.models.gson.ShareAppData;
import com.miritec.android.services.SmsSenderService;
import com.miritec.android.services.UpdateService;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.ContextUtils;
import com.miritec.android.utils.DensityUtils;
import com.miritec.android.utils.HttpStatus;
import com.miritec.android.shared.utils.Life360SilentException;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.PhoneUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance pairs a user id with an optional member, a flag for whether the server already
 * sent the SMS, and the messages the client must still send itself.
 */
public class Invite {

    private static final String LOG_TAG = "Invite";

    /**
     * Doubles as the SMS type tag passed through `SmsSenderService`; the failure listener and
     * `forceSms` compare against it to decide on reinvite analytics and result toasts.
     */
    public static final String REINVITES = "reinvites";

    /**
     * JSON keys shared by request bodies and parsed responses; `INVITES` and `SHARES` are also
     * passed to `sendSms` as SMS type tags.
     */
    private static final String INVITES = "invites";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    private static final String COUNTRY_CODE = "countryCode";
    private static final String NAME = "name";
    private static final String USER_ID = "inviteUserId";
    private static final String CIRCLE_ID = "circleId";
    private static final String SMS_DATA = "smsData";
    private static final String SENT_SMS = "sentSMS";
    private static final String MEMBER = "member";
    private static final String RECOMMENDER = "recommender";
    private static final String MESSAGE = "message";
    private static final String SHARES = "shares";
    private static final String TOTAL_SENT = "totalSent";
    private static final String REQUIRED_FOR_PREMIUM = "requiredForPremium";
    private static final String IS_PREMIUM = "isPremium";
    private static final String FREE_PREMIUM_EARNED = "freePremiumEarned";
    /**
     * Sent as "1" by `forceSms` so the server only sends the SMS for an already existing invite or
     * share.
     */
    private static final String SMS_ONLY = "smsOnly";
    private static final String AGE_GROUP = "ageGroup";
    /**
     * These two strings are the only values ever written under `AGE_GROUP`, for `AgeGroup.ADULT`
     * and `AgeGroup.CHILD` respectively.
     */
    private static final String AGE_GROUP_ADULT = "adult";
    private static final String AGE_GROUP_CHILD = "child";
    private static final String FEATURE = "feature";

    /**
     * One SMS the client must send itself, filled from an entry of the response's `smsData` array;
     * fields come from `optString`, so a missing key gives an empty string, never null.
     */
    public static class SmsData {
        public String mUserId;
        public String mPhone;
        public String mMessage;
    }

    public final String mUserId;
    public FamilyMember mMember;
    /**
     * Defaults to true, so invites built locally are skipped by `sendSms`; only the response
     * parsers can set it to false.
     */
    public boolean mSentSms = true;
    /**
     * Stays null when the response entry had no `smsData` array; `sendSms` skips such invites.
     */
    public List<SmsData> mSmsDataList;

    /**
     * The user id is taken from the member, so `m` must not be null.
     */
    public Invite(FamilyMember m) {
        mUserId = m.getId();
        mMember = m;
    }

    /**
     * Leaves `mMember` null; `createInviteJson` reads the member, so such an invite needs its
     * member set before it is passed to `resend`, as `processInvitesResponse` does.
     */
    public Invite(String userId) {
        mUserId = userId;
    }

    /**
     * Builds a minimal member carrying only id, email and phone, enough for `createInviteJson` to
     * produce a resend entry.
     */
    public Invite(String userId, String loginEmail, String phoneNumber) {
        mUserId = userId;
        mMember = new FamilyMember();
        mMember.id = userId;
        mMember.loginEmail = loginEmail;
        mMember.phoneNumber = phoneNumber;
    }

    /**
     * Passed on every SMS send made by this class, so its behaviour applies to invites, reinvites
     * and shares alike; it is static and shared by all calls.
     */
    private static SmsSenderService.SmsSendResultListener mFailedListener = new SmsSenderService.SmsSendResultListener() {
        @Override
        public void onSuccess(Context context, Bundle intent) {
            // A null bundle gives an empty type, which never equals `REINVITES`, so nothing is
            // tracked.
            String smsType = intent != null ? intent.getString("com.miritec.android.services.SMS_TYPE") : "";
            if (smsType.equals(Invite.REINVITES)) {
                Analytics.trackEvent("reinvite-send-success");
            }
        }

        @Override
        public void onFailure(Context context, String userId, String number, String message, Bundle reason) {
            // If resending the SMS fails, try sending through the API
            PhoneNumber phoneNumber = null;
            try {
                // With a null default region libphonenumber only accepts numbers in international
                // form with a leading '+'; anything else throws and leaves `phoneNumber` null.
                phoneNumber = PhoneNumberUtil.getInstance().parse(number, null);
            } catch (NumberParseException e) {
                // an unparseable number leaves phoneNumber null and nothing is sent
            }
            // `forceSms` needs the country code and national number separately, e.g.
            // "+14155550123" yields country code 1 and national number 4155550123.
            if (phoneNumber != null && phoneNumber.hasCountryCode() && phoneNumber.hasNationalNumber()) {
                try {
                    // The flag is inverted into `showResultToast`: a send that failed for lack of
                    // permission makes `forceSms` show the "not supported for your country" text
                    // when the server also cannot send, otherwise the "could not be sent through
                    // platform" text.
                    boolean permissionDenied = reason.getBoolean("com.miritec.android.services.EXTRA_SMS_PERMISSION_GRANT_FAILED");
                    String smsType = reason.getString("com.miritec.android.services.SMS_TYPE");
                    if (smsType.equals(Invite.REINVITES)) {
                        Logger.log(LOG_TAG, "SMS permission not granted, sending externally...");
                        Analytics.trackEvent("reinvite-send-sms-not-supported");
                    }
                    // The active circle id is only used on the invites path of `forceSms`; for
                    // `SHARES` it is ignored.
                    String activeCircleId = CirclesManager.getInstance(context).getActiveCircleId();
                    Analytics.trackEvent("sms-through-platform");
                    forceSms(context, smsType, activeCircleId, userId, Long.toString(phoneNumber.getNationalNumber()), phoneNumber.getCountryCode(), !permissionDenied);
                } catch (ApiException e) {
                    Logger.log(LOG_TAG, "Failed to resend SMS invite through API", e);
                    // The retry count is read only to be attached to the analytics event.
                    int retryCount = reason.getInt("com.miritec.android.services.SMS_RETRY_COUNT");
                    Analytics.trackEvent("sms-platform-fail", "retry_count", retryCount, "exception", e.toString());
                }
            }
        }
    };

    /**
     * Returns without doing anything when there is no application context or the circles are not
     * loaded yet; otherwise each circle gets its own background resend task.
     */
    public static void asyncResendAllPending(Context context) {
        Context appContext = ContextUtils.getApplicationContext(context);
        if (appContext == null) return;
        Circles circles = CirclesManager.getInstance(appContext).getCircles();
        if (circles == null) return;
        for (Circle circle : circles) {
            asyncResendPending(context, circle);
        }
    }

    /**
     * Same as `asyncResendPending`, but only for the circle the manager reports as active.
     */
    public static void asyncResendActivePending(Context context) {
        asyncResendPending(context, CirclesManager.getInstance(context).getActiveCircle());
    }

    /**
     * Members come from `DensityUtils.getMembersForCircle` for this circle id; an empty result
     * sends nothing, otherwise all members go out in one resend request.
     */
    public static void asyncResendPending(Context context, Circle circle) {
        List<FamilyMember> members = DensityUtils.getMembersForCircle(context, circle.getId());
        if (members.isEmpty()) return;
        // Convert all FamilyMembers into Invites
        List<Invite> invites = new ArrayList<Invite>(members.size());
        for (FamilyMember member : members) {
            invites.add(new Invite(member));
        }
        // Final copies let the anonymous `Runnable` capture these locals.
        final List<Invite> finalInvites = invites;
        final Context finalContext = context;
        final Circle finalCircle = circle;
        Runnable work = new Runnable() {
            @Override
            public void run() {
                try {
                    Invite.resend(finalContext, finalCircle.getId(), finalInvites);
                } catch (ApiException e) {
                    Logger.log(LOG_TAG, "error resending invite", e);
                    Life360SilentException.report(e);
                }
            }
        };
        // The network request runs on the background executor, never on the calling thread.
        AppExecutors.getBackgroundExecutor().execute(work);
    }

    public static void asyncResendInvites(Context context, String circleId, List<Invite> invites) {
        // A null receiver means a failure is shown as a toast instead of being sent back.
        asyncResendInvites(context, circleId, invites, null);
    }

    public static void asyncResendInvite(Context context, String circleId, FamilyMember member, final ResultReceiver receiver) {
        // A null member is ignored rather than turned into an invite.
        if (member == null) return;
        asyncResendInvite(context, circleId, new Invite(member), receiver);
    }

    public static void asyncResendInvite(Context context, String circleId, Invite invite, final ResultReceiver receiver) {
        asyncResendInvites(context, circleId, Collections.singletonList(invite), receiver);
    }

    /**
     * Result codes: 1 with a null bundle on success, 2 with the error text under
     * ".CustomIntent.EXTRA_MESSAGE" on failure; without a receiver the error text is toasted
     * instead.
     */
    public static void asyncResendInvites(Context context, final String circleId, final List<Invite> invites, final ResultReceiver receiver) {
        final Context appContext = ContextUtils.getApplicationContext(context);
        TextUtils.isEmpty(circleId);
        // Nothing is sent and no result is reported when there is no application context, no
        // circle id, or no invites.
        if (appContext == null || TextUtils.isEmpty(circleId) || invites == null || invites.isEmpty()) return;
        // The no-argument `Handler` binds to the calling thread's looper, so this method must be
        // called from a thread that has one, such as the main thread; failure feedback is
        // delivered there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (receiver == null) {
                    Toast.makeText(appContext, (String) msg.obj, Toast.LENGTH_LONG).show();
                } else {
                    Bundle b = new Bundle();
                    b.putString(".CustomIntent.EXTRA_MESSAGE", (String) msg.obj);
                    receiver.send(2, b);
                }
            }
        };
        Runnable work = new Runnable() {
            @Override
            public void run() {
                try {
                    Invite.resend(appContext, circleId, invites);
                    if (receiver != null) {
                        // Success is reported straight from the background thread, not through the
                        // handler.
                        receiver.send(1, null);
                    }
                } catch (ApiException e) {
                    // The failure text travels in `msg.obj` so the toast or receiver call happens
                    // on the handler's thread.
                    Message msg = new Message();
                    msg.obj = e.getLocalizedMessage();
                    handler.sendMessage(msg);
                    Logger.log(LOG_TAG, "error resending invite", e);
                    Life360SilentException.report(e);
                }
            }
        };
        AppExecutors.getBackgroundExecutor().execute(work);
    }

    /**
     * Returns an empty list without any request when `ids` is null or empty; an HTTP error, I/O
     * failure or unparseable response is thrown as `ApiException`. `ids` are contact lookup keys.
     * For each one it reads name, emails and phones from the contacts provider into one JSON entry
     * and a placeholder member. All entries go out in a single request; the invites parsed from
     * the reply are returned after their pending SMS are sent.
     */
    public static List<Invite> sendAddMembers(Context context, String circleId,
                              String[] ids, Map<String, AgeGroup> ageGroups) throws ApiException {
        List<Invite> invites;
        final int numContacts = ids == null ? 0 : ids.length;
        if (numContacts == 0) {
            invites = new ArrayList<Invite>(0);
        } else {
            List<FamilyMember> madeMembers = new ArrayList<FamilyMember>();
            JSONArray invitesArray = new JSONArray();
            for (String contactId : ids) {
                JSONObject inviteObject = new JSONObject();

                FamilyMember member = new FamilyMember();
                // Placeholders are flagged as pending so the cached circle can show them before
                // the invite is accepted.
                member.features.pendingInvite = true;

                // The same lookup key is used here in the lookup URI and below as the `LOOKUP_KEY`
                // selection argument for email and phone rows.
                Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contactId);
                String[] mimeProjection = new String[]{
                        ContactsContract.Contacts.DISPLAY_NAME
                };
                Cursor mimeCursor = context.getContentResolver().query(lookupUri, mimeProjection, null, null, null);
                // A contact without a name row is skipped entirely: its cursor is closed in the
                // else branch and it gets neither a JSON entry nor a placeholder.
                if (mimeCursor.moveToNext()) {
                    final String displayName = mimeCursor.getString(0);
                    member.firstName = displayName;
                    try {
                        inviteObject.put(NAME, displayName);
                    } catch (JSONException e) {
                        Logger.log(LOG_TAG, "Could not set name", e);
                        continue;
                    } finally {
                        mimeCursor.close();
                    }

                    // Matches the `Data` rows of the email MIME type that belong to this lookup
                    // key; the phone query below uses the same pattern.
                    String emailSelection = ContactsContract.Data.MIMETYPE + " = ? AND " +
                            Contacts.LOOKUP_KEY + " = ?";
                    String[] emailSelectionArgs = new String[]{
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            contactId
                    };
                    String emailProjection =
                            ContactsContract.CommonDataKinds.Email.ADDRESS;
                    JSONArray emailArray = new JSONArray();
                    Cursor emailCursor = context.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[]{emailProjection},
                            emailSelection, emailSelectionArgs,
                            null);
                    while (emailCursor.moveToNext()) {
                        try {
                            // Appending at index `length()` keeps the provider's row order, so
                            // index 0 is the first email row.
                            emailArray.put(emailArray.length(), emailCursor.getString(0));
                        } catch (JSONException e) {
                            Logger.log(LOG_TAG, "Cannot add email", e);
                        }
                    }
                    // The key is left out entirely when the contact has no email.
                    if (emailArray.length() > 0) {
                        try {
                            inviteObject.put(EMAIL, emailArray);
                            // Only the first email is considered the actual "login"
                            member.loginEmail = emailArray.getString(0);
                        } catch (JSONException e) {
                            Logger.log(LOG_TAG, "Cannot add email", e);
                        }
                    }
                    emailCursor.close();

                    String phoneSelection = ContactsContract.Data.MIMETYPE + " = ? AND " +
                            Contacts.LOOKUP_KEY + " = ?";
                    String[] phoneSelectionArgs = new String[]{
                            Phone.CONTENT_ITEM_TYPE,
                            contactId
                    };
                    String phoneProjection =
                            Phone.NUMBER;
                    Cursor phoneCursor = context.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[]{phoneProjection},
                            phoneSelection, phoneSelectionArgs,
                            null);
                    JSONArray phoneArray = new JSONArray();
                    JSONArray countryCodeArray = new JSONArray();
                    // Empty numbers and numbers that do not parse with both parts are dropped.
                    // Phone and country code arrays always grow together, so index i of each
                    // describes the same number. For example, country code 44 with national number
                    // 2079460000 adds "2079460000" and "44".
                    while (phoneCursor.moveToNext()) {
                        String possiblePhone = phoneCursor.getString(0);
                        if (!TextUtils.isEmpty(possiblePhone)) {
                            PhoneNumber number = PhoneUtils.parsePhoneNumber(context, possiblePhone);
                            if (number != null && number.hasCountryCode() && number.hasNationalNumber()) {
                                phoneArray.put("" + number.getNationalNumber());
                                countryCodeArray.put("" + number.getCountryCode());
                                // Only the first valid number is formatted into the placeholder's
                                // display number.
                                if (TextUtils.isEmpty(member.phoneNumber)) {
                                    member.phoneNumber = PhoneUtils.formatNumber(number);
                                }
                            }
                        }

                    }
                    phoneCursor.close();
                    if (phoneArray.length() > 0) {
                        try {
                            inviteObject.put(PHONE, phoneArray);
                            inviteObject.put(COUNTRY_CODE, countryCodeArray);
                        } catch (JSONException e) {
                            Logger.log(LOG_TAG, "Cannot add phone", e);
                        }
                    }

                    // The age group is sent only when the map has an entry for this lookup key; a
                    // value other than `ADULT` or `CHILD` leaves the key unset.
                    if (ageGroups != null && ageGroups.containsKey(contactId)) {
                        final AgeGroup group = ageGroups.get(contactId);
                        try {
                            if (group == AgeGroup.ADULT) {
                                inviteObject.put(AGE_GROUP, AGE_GROUP_ADULT);
                            } else if (group == AgeGroup.CHILD) {
                                inviteObject.put(AGE_GROUP, AGE_GROUP_CHILD);
                            }
                        } catch (JSONException e) {
                            Logger.log(LOG_TAG, "Count not set age group.", e);
                        }
                    }

                    try {
                        invitesArray.put(invitesArray.length(), inviteObject);
                    } catch (JSONException e) {
                        Logger.log(LOG_TAG, "Could not add person to array", e);
                    }

                    // The placeholder is kept for every contact that had a name row.
                    madeMembers.add(member);
                } else {
                    mimeCursor.close();
                }
            }
            // At this point we have our JSONArray ready and good to go
            Map<String, String> params = new HashMap<String, String>();
            try {
                params.put(INVITES, invitesArray.toString());
                // Invites made here are sent with recommender "1"; share invites use "0".
                params.put(RECOMMENDER, "1");
                // The circle id fills the path segment of the invites endpoint.
                HttpResponse response = HttpRequests.post(context, String.format("https://api.example/v3/circles/%1$s/invites", circleId), params);
                if (HttpStatus.isSuccess(response.statusCode)) {
                    // The returned invites come from the response, not from the locally built
                    // placeholders, and follow the server's order.
                    invites = processInvitesResponse(response.body);
                    sendSms(context, INVITES, invites);
                    // When the circle is not cached, no placeholders are added, but the invites
                    // are still returned.
                    Circle circ = CirclesManager.getInstance(context).getCircle(circleId);
                    if (circ != null) {
                        for (FamilyMember m : madeMembers) {
                            // Converts between the two `FamilyMember` classes by serialising with
                            // the shared Gson instance and parsing the JSON back.
                            circ.addFamilyMember(com.miritec.android.core.models.gson.FamilyMember.fromJson(HttpRequests.getGson().toJson(m)));
                        }
                        UpdateService.updateCircle(context, circ);
                    }
                } else {
                    // On a non-success status, no SMS is sent and no placeholders are added.
                    throw new ApiException(response.statusCode, response.message);
                }
            } catch (IOException e) {
                Logger.log(LOG_TAG, "Could not send members", e);
                throw new ApiException(context, e);
            } catch (JSONException e) {
                Logger.log(LOG_TAG, "Could not parse response", e);
                throw new ApiException(context, e);
            }
        }
        return invites;
    }

    /*
     * Sends share invites to the contacts selected from the contact list.
     */
    public static ShareAppData sendShareInvites(Context context, String myId, String circleId,
                                   String[] ids) throws ApiException {
        // Returns an empty `ShareAppData` without a request when `ids` is null or empty. Contacts
        // are read as in `sendAddMembers`, but without age groups or placeholders. The body
        // carries the entries under `shares`, the circle id and recommender "0". The reply's SMS
        // all carry `myId` as their user id.
        ShareAppData shareAppData = new ShareAppData();
        JSONArray invitesArray = new JSONArray();
        final int numContacts = ids == null ? 0 : ids.length;

        if (numContacts != 0) {
            for (String contactId : ids) {
                JSONObject inviteObject = new JSONObject();

                FamilyMember member = new FamilyMember();
                member.features.pendingInvite = true;

                Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contactId);
                String[] mimeProjection = new String[]{
                        ContactsContract.Contacts.DISPLAY_NAME
                };
                Cursor mimeCursor = context.getContentResolver().query(lookupUri, mimeProjection, null, null, null);
                // A contact without a name row is dropped with its cursor closed, as in
                // `sendAddMembers`.
                if (mimeCursor.moveToNext()) {
                    final String displayName = mimeCursor.getString(0);
                    try {
                        inviteObject.put(NAME, displayName);
                    } catch (JSONException e) {
                        Logger.log(LOG_TAG, "Could not set name", e);
                        continue;
                    } finally {
                        mimeCursor.close();
                    }

                    String emailSelection = ContactsContract.Data.MIMETYPE + " = ? AND " +
                            Contacts.LOOKUP_KEY + " = ?";
                    String[] emailSelectionArgs = new String[]{
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            contactId
                    };
                    String emailProjection =
                            ContactsContract.CommonDataKinds.Email.ADDRESS;
                    JSONArray emailArray = new JSONArray();
                    Cursor emailCursor = context.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[]{emailProjection},
                            emailSelection, emailSelectionArgs,
                            null);
                    while (emailCursor.moveToNext()) {
                        try {
                            emailArray.put(emailArray.length(), emailCursor.getString(0));
                        } catch (JSONException e) {
                            Logger.log(LOG_TAG, "Cannot add email", e);
                        }
                    }
                    if (emailArray.length() > 0) {
                        try {
                            inviteObject.put(EMAIL, emailArray);
                            // Only the first email is considered the actual "login"
                            member.loginEmail = emailArray.getString(0);
                        } catch (JSONException e) {
                            Logger.log(LOG_TAG, "Cannot add email", e);
                        }
                    }
                    emailCursor.close();

                    String phoneSelection = ContactsContract.Data.MIMETYPE + " = ? AND " +
                            Contacts.LOOKUP_KEY + " = ?";

                    String[] phoneSelectionArgs = new String[]{
                            Phone.CONTENT_ITEM_TYPE,
                            contactId
                    };
                    String phoneProjection =
                            Phone.NUMBER;
                    Cursor phoneCursor = context.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[]{phoneProjection},
                            phoneSelection, phoneSelectionArgs,
                            null);
                    JSONArray phoneArray = new JSONArray();
                    JSONArray countryCodeArray = new JSONArray();
                    // As in `sendAddMembers`, only parsed numbers with both parts are kept, and
                    // the two arrays stay index-aligned.
                    while (phoneCursor.moveToNext()) {
                        String possiblePhone = phoneCursor.getString(0);
                        if (!TextUtils.isEmpty(possiblePhone)) {
                            PhoneNumber number = PhoneUtils.parsePhoneNumber(context, possiblePhone);
                            if (number != null && number.hasCountryCode() && number.hasNationalNumber()) {
                                phoneArray.put("" + number.getNationalNumber());
                                countryCodeArray.put("" + number.getCountryCode());
                            }
                        }
                    }
                    phoneCursor.close();
                    if (phoneArray.length() > 0) {
                        try {
                            inviteObject.put(PHONE, phoneArray);
                            inviteObject.put(COUNTRY_CODE, countryCodeArray);
                        } catch (JSONException e) {
                            Logger.log(LOG_TAG, "Cannot add phone", e);
                        }
                    }

                    try {
                        invitesArray.put(invitesArray.length(), inviteObject);
                    } catch (JSONException e) {
                        Logger.log(LOG_TAG, "Could not add person to array", e);
                    }

                } else {
                    mimeCursor.close();
                }
            }
            // At this point we have our JSONArray ready and good to go
            Map<String, String> params = new HashMap<String, String>();
            try {
                params.put(SHARES, invitesArray.toString());
                params.put(RECOMMENDER, "0");
                params.put(CIRCLE_ID, circleId);
                // Shares use a fixed endpoint; the circle id travels in the body instead of the
                // path.
                HttpResponse response = HttpRequests.post(context, "https://api.example/v3/share", params);
                if (HttpStatus.isSuccess(response.statusCode)) {
                    Logger.log(LOG_TAG, "Positive response: " + response.body.toString());
                    shareAppData = processSharesResponse(response.body, myId);
                    // Tagging with `SHARES` makes a failed send fall back through the share path
                    // of `forceSms`.
                    sendSms(context, SHARES, shareAppData.aShares);
                } else {
                    throw new ApiException(response.statusCode, response.message);
                }
            } catch (IOException e) {
                Logger.log(LOG_TAG, "Could not send invites", e);
                throw new ApiException(context, e);
            } catch (JSONException e) {
                Logger.log(LOG_TAG, "Could not parse response", e);
                throw new ApiException(context, e);
            }
        }

        return (shareAppData);
    }

    /**
     * Posts one entry per invite to the circle's invites endpoint, without recommender or feature
     * parameters. Pending SMS are tagged `REINVITES`, so the failure listener tracks them as
     * reinvites. I/O and JSON errors are wrapped in `ApiException`.
     */
    public static void resend(Context context, String circleId, List<Invite> invites) throws ApiException {
        try {
            JSONArray invitesArray = new JSONArray();
            for (Invite invite : invites) {
                // Each invite must carry a member, since `createInviteJson` reads all fields from
                // it.
                invitesArray.put(createInviteJson(invite));
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put(INVITES, invitesArray.toString());
            HttpResponse response = HttpRequests.post(context, String.format("https://api.example/v3/circles/%1$s/invites", circleId), params);
            if (HttpStatus.isSuccess(response.statusCode)) {
                List<Invite> invitesSent = processInvitesResponse(response.body);
                sendSms(context, REINVITES, invitesSent);
            } else {
                throw new ApiException(response.statusCode, response.message);
            }
        } catch (IOException e) {
            throw new ApiException(context, e);
        } catch (JSONException e) {
            throw new ApiException(context, e);
        }
    }

    /**
     * Resends one invite built from plain fields; its SMS are tagged `INVITES`, not `REINVITES`.
     */
    public static void resend(Context context, String circleId, String id, String name, String email,
                              int countryCode, String phoneNumber, String ageGroupString) throws ApiException {
        try {
            // The age group is passed as null here, so it only reaches the server through the
            // `FEATURE` parameter.
            JSONObject inviteObject = createInviteJson(id, name, email, countryCode, phoneNumber, null);
            Map<String, String> params = new HashMap<String, String>();
            // An empty or null age group string is sent as `FEATURE` "0".
            if (!TextUtils.isEmpty(ageGroupString)) {
                params.put(FEATURE, ageGroupString);
            } else {
                params.put(FEATURE, "0");
            }
            params.put(INVITES, new JSONArray().put(inviteObject).toString());
            HttpResponse response = HttpRequests.post(context, String.format("https://api.example/v3/circles/%1$s/invites", circleId), params);
            if (HttpStatus.isSuccess(response.statusCode)) {
                List<Invite> invites2 = processInvitesResponse(response.body);
                sendSms(context, INVITES, invites2);
            } else {
                throw new ApiException(response.statusCode, response.message);
            }
        } catch (IOException e) {
            throw new ApiException(context, e);
        } catch (JSONException e) {
            throw new ApiException(context, e);
        }
    }

    /**
     * A member without a parsed phone yields country code -1 and a null phone; the builder writes
     * the code only when `PhoneUtils.isValidCountryCode` accepts it, and leaves out an empty
     * phone.
     */
    private static JSONObject createInviteJson(Invite invite) throws JSONException {
        PhoneNumber phoneNumber = invite.mMember.getPhoneNumber();
        return createInviteJson(invite.mUserId,
                invite.mMember.getFullName(),
                invite.mMember.getEmail(),
                phoneNumber != null ? phoneNumber.getCountryCode() : -1,
                phoneNumber != null ? Long.toString(phoneNumber.getNationalNumber()) : null,
                invite.mMember.relation != null ? invite.mMember.relation.ageGroup : null);
    }

    /**
     * Email and phone are written only when non-empty. The country code is written as a number
     * here, whereas `sendAddMember` writes it as a string. Android's `JSONObject.put` with a null
     * value removes the key, so a null name is simply absent.
     */
    private static JSONObject createInviteJson(String userId, String name, String email, int countryCode, String phone, AgeGroup aG) throws JSONException {
        JSONObject fm = new JSONObject();
        fm.put(USER_ID, userId);
        if (!TextUtils.isEmpty(email)) fm.put(EMAIL, email);
        if (PhoneUtils.isValidCountryCode(countryCode)) fm.put(COUNTRY_CODE, countryCode);
        if (!TextUtils.isEmpty(phone)) fm.put(PHONE, phone);
        fm.put(NAME, name);
        if (aG != null) {
            if (aG == AgeGroup.ADULT) {
                fm.put(AGE_GROUP, AGE_GROUP_ADULT);
            } else if (aG == AgeGroup.CHILD) {
                fm.put(AGE_GROUP, AGE_GROUP_CHILD);
            }
        }
        return fm;
    }

    /**
     * Quietly does nothing without an application context or with a null list. Invites whose SMS
     * the server already sent, or that carry no messages, are skipped. Every remaining message is
     * sent on its own with retry count 0 and the shared failure listener.
     */
    private static void sendSms(Context context, String smsType, List<Invite> invites) throws ApiException {
        Context appContext = ContextUtils.getApplicationContext(context);
        if (appContext == null || invites == null) return;
        // Send any SMSes that aren't sent already
        for (Invite invite : invites) {
            if (!invite.mSentSms && invite.mSmsDataList != null) {
                for (SmsData smsData : invite.mSmsDataList) {
                    Logger.log(LOG_TAG, "Sending sms to: " + smsData.mPhone);
                    SmsSenderService.sendSms(appContext, smsType, smsData.mUserId, smsData.mPhone, smsData.mMessage, 0, mFailedListener);
                }
            }
        }
    }

    /**
     * Asks the server to send one SMS itself (`smsOnly` "1"). Phone and country code are each
     * wrapped in one-element arrays, the code as a string. The `SHARES` path ignores circle and
     * user id. Every other type posts to the circle's invites endpoint with the invite user id. A
     * non-success status throws; on success only `REINVITES` gives user feedback.
     */
    public static void forceSms(Context context, String smsType, String circleId, String inviteUserId,
                                String phone, int countryCode, boolean showResultToast) throws ApiException {
        Map<String, String> params = new HashMap<String, String>();
        HttpResponse response;
        if (smsType.equals(SHARES)) {
            try {
                params.put(SHARES, new JSONArray().put(
                        new JSONObject()
                                .put(PHONE, new JSONArray().put(phone))
                                .put(COUNTRY_CODE, new JSONArray().put("" + countryCode))
                ).toString());
                params.put(SMS_ONLY, "1");
                response = HttpRequests.post(context, "https://api.example/v3/share", params);
            } catch (IOException e) {
                throw new ApiException(context, e);
            } catch (JSONException e) {
                throw new ApiException(context, e);
            }
        } else {
            try {
                params.put(INVITES, new JSONArray().put(
                        new JSONObject()
                                .put(USER_ID, inviteUserId)
                                .put(PHONE, new JSONArray().put(phone))
                                .put(COUNTRY_CODE, new JSONArray().put("" + countryCode))
                ).toString());
                params.put(SMS_ONLY, "1");
                response = HttpRequests.post(context, String.format("https://api.example/v3/circles/%1$s/invites", circleId), params);
            } catch (IOException e) {
                throw new ApiException(context, e);
            } catch (JSONException e) {
                throw new ApiException(context, e);
            }
        }

        if (HttpStatus.isSuccess(response.statusCode)) {
            if (smsType.equals(REINVITES)) {
                Logger.log(LOG_TAG, "Requesting reinvite through platform");
                int sentSMS = 0;
                try {
                    // Only the first entry's `sentSMS` is read; an empty invites array is turned
                    // into an `ApiException` with the generic processing error text.
                    JSONArray array = response.body.getJSONArray(INVITES);
                    if (array.length() > 0) {
                        sentSMS = array.getJSONObject(0).optInt(SENT_SMS, 0);
                    } else {
                        throw new ApiException(context, new Throwable(context.getString(R.string.generic_processing_error)));
                    }
                } catch (JSONException e) {
                    throw new ApiException(context, e);
                }

                final Context appContext = ContextUtils.getApplicationContext(context);
                // Bound to the main looper, so the toast is shown on the UI thread even when this
                // runs on a background thread; `arg1` carries a string resource id, which
                // `Toast.makeText` resolves.
                Handler handler = new Handler(appContext.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        Toast.makeText(appContext, msg.arg1, Toast.LENGTH_LONG).show();
                    }
                };

                // `sentSMS` 0 means the server did not send either; the text shown depends on
                // `showResultToast`, but both cases are tracked as "not_allowed".
                if (sentSMS == 0) {
                    // SMS not supported in country
                    if (showResultToast) {
                        Logger.logDebug(LOG_TAG, "Client failed and country not supported to receive sms from platform");
                        Message msg = Message.obtain();
                        msg.arg1 = R.string.sms_could_not_be_sent_through_platform;
                        handler.sendMessage(msg);
                    } else {
                        Logger.logDebug(LOG_TAG, "Client was unable to send and country not supported to receive sms from platform");
                        Message msg = Message.obtain();
                        msg.arg1 = R.string.resend_invite_not_supported_for_your_country;
                        handler.sendMessage(msg);
                    }
                    Analytics.trackEvent("reinvite-country-result", "type", "not_allowed");
                } else {
                    Message msg = Message.obtain();
                    msg.arg1 = R.string.successful_upload;
                    handler.sendMessage(msg);
                    Logger.log(LOG_TAG, "Sms successfully send via platform");
                    Analytics.trackEvent("reinvite-country-result", "type", "allowed");
                }
            }
        } else {
            throw new ApiException(response.statusCode, response.message);
        }
    }

    /**
     * Adds one member from plain fields and returns the first invite of the reply, so the reply
     * must hold at least that one entry. No user id is sent, and the age group goes only in
     * `FEATURE`, defaulting to "0". I/O and JSON errors become an `ApiException` carrying the
     * localized `server_fail` text instead of the cause.
     */
    public static Invite sendAddMember(Context context, String circleId, String name, String email,
                                       int countryCode, String phoneNumber, String ageGroupString) throws ApiException {
        List<Invite> invites;
        try {
            JSONObject inviteObject = new JSONObject();
            inviteObject.put(NAME, name);
            if (!TextUtils.isEmpty(email)) inviteObject.put(EMAIL, email);
            // The country code is written as a string and only when
            // `PhoneUtils.isValidCountryCode` accepts it.
            if (PhoneUtils.isValidCountryCode(countryCode)) inviteObject.put(COUNTRY_CODE, "" + countryCode);
            if (!TextUtils.isEmpty(phoneNumber)) inviteObject.put(PHONE, phoneNumber);


            Map<String, String> params = new HashMap<String, String>();
            if (!TextUtils.isEmpty(ageGroupString)) {
                params.put(FEATURE, ageGroupString);
            } else {
                params.put(FEATURE, "0");
            }
            params.put(INVITES, new JSONArray().put(inviteObject).toString());
            HttpResponse response = HttpRequests.post(context, String.format("https://api.example/v3/circles/%1$s/invites", circleId), params);
            if (HttpStatus.isSuccess(response.statusCode)) {
                invites = processInvitesResponse(response.body);
                sendSms(context, INVITES, invites);
            } else {
                throw new ApiException(response.statusCode, response.message);
            }
        } catch (IOException e) {
            Logger.log(LOG_TAG, "Could not connect", e);
            throw new ApiException(context.getString(R.string.server_fail));
        } catch (JSONException e) {
            Logger.log(LOG_TAG, "Unexpected result", e);
            throw new ApiException(context.getString(R.string.server_fail));
        }

        return invites.get(0);
    }

    /**
     * Requires an `invites` array whose entries each hold `inviteUserId` and `member`; a missing
     * one throws `JSONException` and aborts the whole parse. `getString` on the `member` value
     * returns its JSON text, which `FamilyMember.fromJson` then parses.
     */
    private static List<Invite> processInvitesResponse(JSONObject response) throws JSONException {
        JSONArray invitesArray = response.getJSONArray(INVITES);
        List<Invite> invites = new ArrayList<Invite>(invitesArray.length());
        for (int i = 0; i < invitesArray.length(); i++) {
            JSONObject inviteObject = invitesArray.getJSONObject(i);
            String id = inviteObject.getString(USER_ID);
            Invite invite = new Invite(id);
            invite.mMember = FamilyMember.fromJson(inviteObject.getString(MEMBER));
            // A missing `sentSMS` defaults to 1 and counts as already sent; only a value of 0 or
            // less lets `sendSms` send the entry's `smsData`, e.g. `sentSMS` 0 gives false.
            invite.mSentSms = inviteObject.optInt(SENT_SMS, 1) > 0;
            JSONArray smsDataArray = inviteObject.optJSONArray(SMS_DATA);
            if (smsDataArray != null) {
                List<SmsData> smsDataList = new ArrayList<SmsData>(smsDataArray.length());
                for (int j = 0; j < smsDataArray.length(); j++) {
                    JSONObject smsObject = smsDataArray.getJSONObject(j);
                    SmsData smsData = new SmsData();
                    // `optString` yields an empty string for a missing key, so the fields are
                    // never null.
                    smsData.mUserId = smsObject.optString(USER_ID);
                    smsData.mPhone = smsObject.optString(PHONE);
                    smsData.mMessage = smsObject.optString(MESSAGE);
                    smsDataList.add(smsData);
                }
                invite.mSmsDataList = smsDataList;
            }
            invites.add(invite);
        }
        return invites;
    }

    /**
     * Every share invite gets the caller's `userId` and no member. A missing `sentSMS` reads as
     * false here, so the client sends any listed messages. Totals come from the top level of the
     * response.
     */
    private static ShareAppData processSharesResponse(JSONObject response, String userId) throws JSONException {
        JSONArray sharesArray = response.getJSONArray(SHARES);
        List<Invite> shareInvites = new ArrayList<Invite>(sharesArray.length());
        for (int i = 0; i < sharesArray.length(); i++) {
            JSONObject shareObject = sharesArray.getJSONObject(i);
            Invite invite = new Invite(userId);
            // the server reports whether the sms was already sent
            invite.mSentSms = shareObject.optBoolean(SENT_SMS);
            // Every message is attributed to the caller's `userId`, whatever the entry itself
            // contains.
            JSONArray smsDataArray = shareObject.optJSONArray(SMS_DATA);
            if (smsDataArray != null) {
                invite.mSmsDataList = new ArrayList<SmsData>(smsDataArray.length());
                for (int j = 0; j < smsDataArray.length(); j++) {
                    JSONObject smsObject = smsDataArray.getJSONObject(j);
                    SmsData smsData = new SmsData();
                    smsData.mUserId = userId;
                    smsData.mPhone = smsObject.optString(PHONE);
                    smsData.mMessage = smsObject.optString(MESSAGE);
                    invite.mSmsDataList.add(smsData);
                }
            }
            shareInvites.add(invite);
        }
        ShareAppData shareInviteData = new ShareAppData();
        shareInviteData.aShares = shareInvites;
        // Missing totals default to 0 and a missing premium flag to false, through the `opt`
        // defaults.
        shareInviteData.aTotalSent = response.optInt(TOTAL_SENT);
        shareInviteData.aRequiredForPremium = response.optInt(REQUIRED_FOR_PREMIUM);
        shareInviteData.aIsPremium = response.optBoolean(IS_PREMIUM);
        shareInviteData.aFreePremiumEarned = response.optInt(FREE_PREMIUM_EARNED);

        return shareInviteData;
    }
}
