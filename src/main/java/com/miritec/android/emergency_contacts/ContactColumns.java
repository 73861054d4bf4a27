/*
 * Lists the contact columns, in order, that the helper's full-row queries return.
 */
package com.miritec.android.emergency_contacts;

/*
 * Columns read from the emergency_contacts table
 */
public class ContactColumns {

    /**
     * Omits dirty, deleted and syncTimestamp, so those never appear in the returned cursors.
     */
    static final String[] projection = {
            "_id",
            "serverId",
            "accountId",
            "circleId",
            "firstName",
            "lastName",
            "phoneNumbers",
            "emails",
            "avatarUrl",
            "status",
            "contactLookupId",
            "urlKey"};
}
