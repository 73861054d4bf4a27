package com.miritec.inappmessaging.model;

import com.google.gson.e;
import com.google.gson.r;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.a_2;
import com.google.gson.stream.b_2;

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
     * JSON keys are named after the accessors. Missing keys and null values leave defaults rather
     * than failing.
     */
    public static final class GsonTypeAdapter extends r<UserAttributes> {
        private final r<Integer> updateCountAdapter;
        private final r<Long> lastUpdatedAdapter;
        private final r<Boolean> isAdminAdapter;
        private final r<Boolean> isKokoAdapter;
        private final r<String> firstNameAdapter;
        private final r<String> emailAdapter;
        private final r<Integer> circleCountAdapter;
        private final r<Integer> memberCountAdapter;
        private final r<Integer> placeCountAdapter;

        public GsonTypeAdapter(e gson) {
            this.updateCountAdapter = gson.a(Integer.class);
            this.lastUpdatedAdapter = gson.a(Long.class);
            this.isAdminAdapter = gson.a(Boolean.class);
            this.isKokoAdapter = gson.a(Boolean.class);
            this.firstNameAdapter = gson.a(String.class);
            this.emailAdapter = gson.a(String.class);
            this.circleCountAdapter = gson.a(Integer.class);
            this.memberCountAdapter = gson.a(Integer.class);
            this.placeCountAdapter = gson.a(Integer.class);
        }

        @Override
        public void write(b_2 out, UserAttributes object) throws IOException {
            out.d();
            // The seven primitive-backed keys are always written. Only the two strings are
            // conditional.
            out.a("updateCount");
            updateCountAdapter.write(out, object.updateCount());

            out.a("lastUpdated");
            lastUpdatedAdapter.write(out, object.lastUpdated());

            out.a("isAdmin");
            isAdminAdapter.write(out, object.isAdmin());

            out.a("isKoko");
            isKokoAdapter.write(out, object.isKoko());

            // A null firstName or email is omitted rather than written as null. read() treats a
            // missing key like a null one, so the value comes back as null.
            if (object.firstName() != null) {
                out.a("firstName");
                firstNameAdapter.write(out, object.firstName());
            }

            if (object.email() != null) {
                out.a("email");
                emailAdapter.write(out, object.email());
            }

            out.a("circleCount");
            circleCountAdapter.write(out, object.circleCount());

            out.a("memberCount");
            memberCountAdapter.write(out, object.memberCount());

            out.a("placeCount");
            placeCountAdapter.write(out, object.placeCount());

            out.e();
        }

        @Override
        public UserAttributes read(a_2 in) throws IOException {
            in.c();
            // Absent keys leave 0, 0L, false and null, the same values UserAttributes.builder()
            // presets. A partial object therefore parses instead of failing like Builder.build().
            int updateCount = 0;
            long lastUpdated = 0;
            boolean isAdmin = false;
            boolean isKoko = false;
            String firstName = null;
            String email = null;
            int circleCount = 0;
            int memberCount = 0;
            int placeCount = 0;

            while (in.e()) {
                String name = in.g();
                // A JSON null for any key, numeric or boolean included, is skipped before the
                // switch, so the field keeps its default. Example: {"circleCount":null} yields
                // circleCount 0.
                if (in.f() == JsonToken.NULL) {
                    in.n();
                    continue;
                }
                // If a key appears twice, the later value overwrites the earlier one.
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
                    // Keys other than the nine listed are not assigned to any field.
                    default:
                        in.n();
                }
            }
            in.d();
            // The instance is built directly, bypassing the Builder and its required-property
            // check.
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
