// Stand-in for the missing partner SDK's account (partnersdk.core.auth.client.model.user.PartnerAccount): the signed-in partner user's id, email and names, as kept by the SDK.
package partnersdk.core.auth.client.model.user;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerAccount {

    private final String userId;
    private final String email;
    private final String name;
    private final String firstFallbackName;
    private final String secondFallbackName;
    private final String alternateName;
    private final String firstFallbackAlternateName;
    private final String secondFallbackAlternateName;

    public PartnerAccount(String userId, String email, String name, String firstFallbackName,
                          String secondFallbackName, String alternateName, String firstFallbackAlternateName,
                          String secondFallbackAlternateName) {
        this.userId = userId;
        this.email = email;
        this.name = name;
        this.firstFallbackName = firstFallbackName;
        this.secondFallbackName = secondFallbackName;
        this.alternateName = alternateName;
        this.firstFallbackAlternateName = firstFallbackAlternateName;
        this.secondFallbackAlternateName = secondFallbackAlternateName;
    }

    protected PartnerAccount(PartnerAccount other) {
        this(other.userId, other.email, other.name, other.firstFallbackName, other.secondFallbackName,
                other.alternateName, other.firstFallbackAlternateName, other.secondFallbackAlternateName);
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getFirstFallbackName() {
        return firstFallbackName;
    }

    public String getSecondFallbackName() {
        return secondFallbackName;
    }

    public String getAlternateName() {
        return alternateName;
    }

    public String getFirstFallbackAlternateName() {
        return firstFallbackAlternateName;
    }

    public String getSecondFallbackAlternateName() {
        return secondFallbackAlternateName;
    }

    /** The stored form. */
    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("user_id", userId);
            o.put("email", email);
            o.put("name", name);
            o.put("first_fallback_name", firstFallbackName);
            o.put("second_fallback_name", secondFallbackName);
            o.put("alternate_name", alternateName);
            o.put("first_fallback_alternate_name", firstFallbackAlternateName);
            o.put("second_fallback_alternate_name", secondFallbackAlternateName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    /** Reads the stored form; null for null. */
    public static PartnerAccount fromJson(String json) throws JSONException {
        if (json == null) {
            return null;
        }
        JSONObject o = new JSONObject(json);
        return new PartnerAccount(o.optString("user_id", null), o.optString("email", null),
                o.optString("name", null), o.optString("first_fallback_name", null),
                o.optString("second_fallback_name", null), o.optString("alternate_name", null),
                o.optString("first_fallback_alternate_name", null), o.optString("second_fallback_alternate_name", null));
    }

    @Override
    public String toString() {
        return "PartnerAccount{userId=" + userId + ", email=" + email + ", name=" + name + "}";
    }
}
