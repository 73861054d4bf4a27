/*
 * Holds a Gson-parsed "names" object mapping string keys to each user's name and status; getNames
 * returns the map itself, which is null when the JSON has no "names" key.
 */
package com.miritec.android.core.models.gson;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class MessageUserMap   {

    @SerializedName("names")
    HashMap<String, UserName> names;

    public HashMap<String, UserName> getNames() {
        return names;
    }

    public static class UserName  {

        @SerializedName("name")
        private String name;

        @SerializedName("status")
        private String status;

        public String getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }

    }

}
