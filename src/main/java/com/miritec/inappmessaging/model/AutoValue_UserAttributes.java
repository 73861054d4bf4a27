/*
 * Provides the concrete UserAttributes class and its Gson type adapter. The constructor only
 * forwards values to the parent, so instances behave exactly as that parent defines. The adapter
 * asks Gson once for an Integer, Long, Boolean or String adapter per property and reuses them
 * afterwards. write emits one JSON object with fixed key names. read walks the object's keys in
 * any order, starting from zero, false and null, and overwrites a local variable for each
 * recognised key before building the instance.
 */
package com.miritec.inappmessaging.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_UserAttributes extends $AutoValue_UserAttributes {

    AutoValue_UserAttributes(
            int updateCount,
            long lastUpdated,
            boolean isAdmin,
            boolean isKoko,
            String firstName,
            String email,
            int circleCount,
            int memberCount,
            int placeCount) {
        super(updateCount, lastUpdated, isAdmin, isKoko, firstName, email, circleCount, memberCount, placeCount);
    }

    /**
     * Holds only the final adapters fetched in the constructor, so one instance can be reused
     * across many reads and writes.
     */
    public static final class GsonTypeAdapter extends TypeAdapter<UserAttributes> {
        private final TypeAdapter<Integer> updateCountAdapter;
        private final TypeAdapter<Long> lastUpdatedAdapter;
        private final TypeAdapter<Boolean> isAdminAdapter;
        private final TypeAdapter<Boolean> isKokoAdapter;
        private final TypeAdapter<String> firstNameAdapter;
        private final TypeAdapter<String> emailAdapter;
        private final TypeAdapter<Integer> circleCountAdapter;
        private final TypeAdapter<Integer> memberCountAdapter;
        private final TypeAdapter<Integer> placeCountAdapter;

        public GsonTypeAdapter(Gson gson) {
            this.updateCountAdapter = gson.getAdapter(Integer.class);
            this.lastUpdatedAdapter = gson.getAdapter(Long.class);
            this.isAdminAdapter = gson.getAdapter(Boolean.class);
            this.isKokoAdapter = gson.getAdapter(Boolean.class);
            this.firstNameAdapter = gson.getAdapter(String.class);
            this.emailAdapter = gson.getAdapter(String.class);
            this.circleCountAdapter = gson.getAdapter(Integer.class);
            this.memberCountAdapter = gson.getAdapter(Integer.class);
            this.placeCountAdapter = gson.getAdapter(Integer.class);
        }

        @Override
        public void write(JsonWriter out, UserAttributes object) throws IOException {
            // A null object becomes JSON null, which matches read returning null for a JSON null.
            if (object == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            out.name("updateCount");
            updateCountAdapter.write(out, object.updateCount());

            out.name("lastUpdated");
            lastUpdatedAdapter.write(out, object.lastUpdated());

            out.name("isAdmin");
            isAdminAdapter.write(out, object.isAdmin());

            out.name("isKoko");
            isKokoAdapter.write(out, object.isKoko());

            // firstName and email are the only keys left out when null; the seven number and flag
            // keys are always written, boxed by the call.
            if (object.firstName() != null) {
                out.name("firstName");
                firstNameAdapter.write(out, object.firstName());
            }

            if (object.email() != null) {
                out.name("email");
                emailAdapter.write(out, object.email());
            }

            out.name("circleCount");
            circleCountAdapter.write(out, object.circleCount());

            out.name("memberCount");
            memberCountAdapter.write(out, object.memberCount());

            out.name("placeCount");
            placeCountAdapter.write(out, object.placeCount());

            out.endObject();
        }

        @Override
        public UserAttributes read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            in.beginObject();
            // These defaults match UserAttributes.builder(), so a key that is absent or holds null
            // yields 0, false or null; for example, {"isAdmin":true,"email":null} reads as isAdmin
            // true, email null and every count and lastUpdated 0.
            int updateCount = 0;
            long lastUpdated = 0;
            boolean isAdmin = false;
            boolean isKoko = false;
            String firstName = null;
            String email = null;
            int circleCount = 0;
            int memberCount = 0;
            int placeCount = 0;

            while (in.hasNext()) {
                String name = in.nextName();
                // Skips a null value before the switch, so the property keeps its default;
                // otherwise the adapter would return null, and unboxing it into the primitive
                // local would throw NullPointerException.
                if (in.peek() == JsonToken.NULL) {
                    in.skipValue();
                    continue;
                }
                // If a key appears twice, the last value read is kept.
                switch (name) {
                    case "updateCount":
                        updateCount = updateCountAdapter.read(in);
                        break;
                    case "lastUpdated":
                        lastUpdated = lastUpdatedAdapter.read(in);
                        break;
                    case "isAdmin":
                        isAdmin = isAdminAdapter.read(in);
                        break;
                    case "isKoko":
                        isKoko = isKokoAdapter.read(in);
                        break;
                    case "firstName":
                        firstName = firstNameAdapter.read(in);
                        break;
                    case "email":
                        email = emailAdapter.read(in);
                        break;
                    case "circleCount":
                        circleCount = circleCountAdapter.read(in);
                        break;
                    case "memberCount":
                        memberCount = memberCountAdapter.read(in);
                        break;
                    case "placeCount":
                        placeCount = placeCountAdapter.read(in);
                        break;
                    // Unknown keys are consumed and ignored, so extra fields in the JSON do not
                    // make the read fail.
                    default:
                        in.skipValue();
                }
            }
            in.endObject();
            // Builds the instance directly rather than through the builder, so no missing-property
            // check applies here.
            return new AutoValue_UserAttributes(
                    updateCount,
                    lastUpdated,
                    isAdmin,
                    isKoko,
                    firstName,
                    email,
                    circleCount,
                    memberCount,
                    placeCount);
        }
    }
}
