package com.miritec.android.core.models.gson;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import java.io.Serializable;

/**
 * Wrapper class that contains information about a new member: ids of circle to which the member joined and id of the joining member.
 */
@AutoValue
public abstract class NewMemberJoinInfo implements Serializable {

    /**
     * Serialization and parsing build the same factory-registered Gson, so toJson output can be
     * read back by fromJsonString. A new Gson is built on every call.
     */
    public String toJson() {
        return new GsonBuilder().registerTypeAdapterFactory(Life360AdapterFactory.create()).create().toJson(this);
    }

    /**
     * Throws JsonSyntaxException on malformed input; Gson returns null for a null json string.
     */
    public static NewMemberJoinInfo fromJsonString(String json) throws JsonSyntaxException {
        return new GsonBuilder().registerTypeAdapterFactory(Life360AdapterFactory.create()).create().fromJson(json, NewMemberJoinInfo.class);
    }

    public static NewMemberJoinInfo create(String circleId, String memberId) {
        return new AutoValue_NewMemberJoinInfo(circleId, memberId);
    }

    public static TypeAdapter<NewMemberJoinInfo> typeAdapter(Gson gson) {
        return new AutoValue_NewMemberJoinInfo.GsonTypeAdapter(gson);
    }

    public abstract String circleId();

    public abstract String memberId();
}
