/*
 * Holds an uploaded avatar value plus optional SMS invite data, with EMPTY as one shared instance
 * whose fields are all null.
 */
package com.miritec.model_store.base.localstore;

import android.text.TextUtils;

import java.util.List;

public class AvatarUploadResponse {
    public static final AvatarUploadResponse EMPTY = new AvatarUploadResponse();

    public String avatar;
    public List<SmsData> smsData;

    /**
     * Checks only the first SMS entry, which must have a non-empty invite user id, phone and
     * message; a null or empty list gives false.
     */
    public boolean hasValidSmsData() {
        return smsData != null && smsData.size() > 0 && !TextUtils.isEmpty(smsData.get(0).inviteUserId)
                && !TextUtils.isEmpty(smsData.get(0).phone) && !TextUtils.isEmpty(smsData.get(0).message);
    }

    public static class SmsData {
        public String inviteUserId;
        public String phone;
        public String message;
    }
}
