/*
 * Holds a list of Message objects under a single messages field.
 */
package com.miritec.android.models.gson;

import java.util.ArrayList;

public class Messages {
    public ArrayList<Message> messages;
}
