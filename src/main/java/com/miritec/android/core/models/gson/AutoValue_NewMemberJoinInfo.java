/*
 * Concrete NewMemberJoinInfo plus its Gson adapter, which writes and reads a JSON object with the
 * keys circleId and memberId. Reading builds the value through the checking constructor, so the
 * JSON must supply both keys with non-null values.
 */
package com.miritec.android.core.models.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_NewMemberJoinInfo extends $AutoValue_NewMemberJoinInfo {

  AutoValue_NewMemberJoinInfo(
      String circleId,
      String memberId) {
    super(circleId, memberId);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<NewMemberJoinInfo> {
    private final TypeAdapter<String> circleIdAdapter;
    private final TypeAdapter<String> memberIdAdapter;
    
    /**
     * Both fields are strings, so both adapters are Gson's String adapter.
     */
    public GsonTypeAdapter(Gson gson) {
      this.circleIdAdapter = gson.getAdapter(String.class);
      this.memberIdAdapter = gson.getAdapter(String.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, NewMemberJoinInfo object) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name("circleId");
      circleIdAdapter.write(jsonWriter, object.circleId());
      jsonWriter.name("memberId");
      memberIdAdapter.write(jsonWriter, object.memberId());
      jsonWriter.endObject();
    }

    @Override
    public NewMemberJoinInfo read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      String circleId = null;
      String memberId = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A JSON null is skipped, which leaves that field null just as an absent key would.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "circleId":
            circleId = circleIdAdapter.read(jsonReader);
            break;
          case "memberId":
            memberId = memberIdAdapter.read(jsonReader);
            break;
          default:
            // Unknown keys are skipped, so extra fields in the JSON do not break parsing.
            jsonReader.skipValue();
        }
      }
      jsonReader.endObject();
      // Throws NullPointerException here if either key was missing or null, e.g. {"circleId":"a"}
      // fails with "Null memberId".
      return new AutoValue_NewMemberJoinInfo(circleId, memberId);
    }
  }

}
