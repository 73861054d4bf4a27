// Stand-in for the partner login SDK's store (sdk.partner.yahoo.login.store.PartnerSdkManager): the OAuth state, nonce, tokens and account, in the same private preferences the partner SDK reads.
package sdk.partner.yahoo.login.store;

import sdk.partner.yahoo.login.api.token.OAuthToken;
import sdk.partner.yahoo.login.api.userinfo.PartnerAccount;

public class PartnerSdkManager extends partnersdk.core.auth.client.session.PartnerSdkManager {

    private static final String KEY_STATE = "state";
    private static final String KEY_NONCE = "nonce";

    private static final PartnerSdkManager INSTANCE = new PartnerSdkManager();

    private PartnerSdkManager() {
    }

    public static PartnerSdkManager getInstance() {
        return INSTANCE;
    }

    public void saveState(String state) {
        prefs().edit().putString(KEY_STATE, state).apply();
    }

    public String getState() {
        return prefs().getString(KEY_STATE, null);
    }

    public void saveNonce(String nonce) {
        prefs().edit().putString(KEY_NONCE, nonce).apply();
    }

    public String getNonce() {
        return prefs().getString(KEY_NONCE, null);
    }

    public void saveToken(OAuthToken token) {
        prefs().edit()
                .putString(KEY_ACCESS_TOKEN, token.getAccessToken())
                .putLong(KEY_ACCESS_TOKEN_EXPIRATION, token.getAccessTokenExpiration())
                .putString(KEY_REFRESH_TOKEN, token.getRefreshToken())
                .apply();
    }

    /** The stored token, or null. */
    public OAuthToken getToken() {
        String access = prefs().getString(KEY_ACCESS_TOKEN, null);
        if (access == null) {
            return null;
        }
        return new OAuthToken(access, prefs().getLong(KEY_ACCESS_TOKEN_EXPIRATION, 0L),
                prefs().getString(KEY_REFRESH_TOKEN, null));
    }

    public void saveAccount(PartnerAccount account) {
        prefs().edit().putString(KEY_USER_INFO, account.toJson()).apply();
    }
}
