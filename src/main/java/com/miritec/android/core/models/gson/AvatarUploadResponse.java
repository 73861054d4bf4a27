/*
 * Server response to an avatar upload, holding the avatar value plus an optional list of SMS
 * entries.
 */
package com.miritec.android.core.models.gson;

import android.text.TextUtils;

import java.util.List;

public class AvatarUploadResponse {

    public static class SmsData {
        public String inviteUserId;
        public String phone;
        public String message;
    }

    public String avatar;
    public List<SmsData> smsData;

    /**
     * Only the first SMS entry is checked: it needs a non-empty inviteUserId, phone and message,
     * and a null or empty list gives false.
     */
    public boolean hasValidSmsData() {
        return (smsData != null && smsData.size() > 0)
                && (!TextUtils.isEmpty(smsData.get(0).inviteUserId))
                && (!TextUtils.isEmpty(smsData.get(0).phone))
                && (!TextUtils.isEmpty(smsData.get(0).message));
    }

}
