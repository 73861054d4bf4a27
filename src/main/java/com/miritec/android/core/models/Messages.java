/*
 * Holds a list of the gson package's Message objects, not this package's parcelable Message.
 */
package com.miritec.android.core.models;

import java.util.ArrayList;

public class Messages {

    public ArrayList<com.miritec.android.core.models.gson.Message> messages;
}
