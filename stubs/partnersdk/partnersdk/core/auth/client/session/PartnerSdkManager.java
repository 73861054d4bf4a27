// Stand-in for the missing partner SDK's store (partnersdk.core.auth.client.session.PartnerSdkManager): the partner tokens and account, kept in the app's private preferences. The login SDK (sdk.partner.yahoo.login) writes the same store.
package partnersdk.core.auth.client.session;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

import partnersdk.core.auth.client.model.user.PartnerAccount;

public class PartnerSdkManager {

    protected static final String PREFS = "partner_sdk_store";
    protected static final String KEY_ACCESS_TOKEN = "access_token";
    protected static final String KEY_ACCESS_TOKEN_EXPIRATION = "access_token_expiration";
    protected static final String KEY_REFRESH_TOKEN = "refresh_token";
    protected static final String KEY_ID_TOKEN = "id_token";
    protected static final String KEY_USER_INFO = "user_info";

    private static final PartnerSdkManager INSTANCE = new PartnerSdkManager();

    private SharedPreferences prefs;

    protected PartnerSdkManager() {
    }

    public static PartnerSdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        prefs = context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    protected SharedPreferences prefs() {
        if (prefs == null) {
            throw new IllegalStateException("PartnerSdkManager.init(context) was not called");
        }
        return prefs;
    }

    /** The stored account, or null. */
    public PartnerAccount getAccount() throws JSONException {
        return PartnerAccount.fromJson(prefs().getString(KEY_USER_INFO, null));
    }

    public void clearAccessToken() {
        prefs().edit().remove(KEY_ACCESS_TOKEN).remove(KEY_ACCESS_TOKEN_EXPIRATION).apply();
    }

    public void clearIdToken() {
        prefs().edit().remove(KEY_ID_TOKEN).apply();
    }

    public void clearRefreshToken() {
        prefs().edit().remove(KEY_REFRESH_TOKEN).apply();
    }

    public void clearUserInfo() {
        prefs().edit().remove(KEY_USER_INFO).apply();
    }
}
