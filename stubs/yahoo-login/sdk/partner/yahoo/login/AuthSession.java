// Stand-in for the partner login SDK's AuthSession (sdk.partner.yahoo.login): builds the authorization request and reads the redirect for real; the partner's token and user-info servers are a sign-in service that is not rebuilt here, so those calls fail with the OAuth error temporarily_unavailable.
package sdk.partner.yahoo.login;

import android.net.Uri;

import sdk.partner.yahoo.login.api.authorization.AuthorizationException;
import sdk.partner.yahoo.login.api.token.TokenException;
import sdk.partner.yahoo.login.api.userinfo.PartnerAccount;
import sdk.partner.yahoo.login.api.userinfo.UserInfoException;

public class AuthSession {

    private static final String AUTHORIZATION_ENDPOINT = "https://auth.login.yahoo.co.jp/yconnect/v2/authorization";
    private static final String UNAVAILABLE = "temporarily_unavailable";
    private static final String UNAVAILABLE_DESCRIPTION = "the partner sign-in service is not available in this build";

    private static final AuthSession INSTANCE = new AuthSession();

    private Uri requestUri;
    private String authorizationCode;
    /**
     * No code in this stub ever assigns accessToken, accessTokenExpiration, refreshToken, idToken
     * or userInfo, so their getters always give null, or 0 for the expiration, even after
     * parseResponse succeeds; the SDK's session instead holds the values its token and user info
     * calls received.
     */
    private String accessToken;
    private long accessTokenExpiration;
    private String refreshToken;
    private String idToken;
    private PartnerAccount userInfo;

    private AuthSession() {
    }

    public static AuthSession getInstance() {
        return INSTANCE;
    }

    /** Builds the authorization request (code flow) that getRequestUri returns. */
    public void prepareLogin(String clientId, String redirectUri, String state, String display, String[] prompt,
                             String[] scope, String nonce) {
        requestUri = Uri.parse(AUTHORIZATION_ENDPOINT).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("state", state)
                .appendQueryParameter("display", display)
                .appendQueryParameter("prompt", join(prompt))
                .appendQueryParameter("scope", join(scope))
                .appendQueryParameter("nonce", nonce)
                .build();
    }

    private static String join(String[] values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (String v : values) {
                if (v == null || v.length() == 0) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(v);
            }
        }
        return sb.toString();
    }

    public Uri getRequestUri() {
        return requestUri;
    }

    /** Reads the code and state from the redirect; an error in it is thrown. */
    public void parseResponse(Uri redirect, String nonce) throws AuthorizationException {
        String error = redirect.getQueryParameter("error");
        if (error != null) {
            throw new AuthorizationException(error, redirect.getQueryParameter("error_description"));
        }
        String code = redirect.getQueryParameter("code");
        if (code == null) {
            throw new AuthorizationException("invalid_request", "the redirect carries no authorization code");
        }
        authorizationCode = code;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void exchangeCode(String code, String redirectUri, String clientId) throws TokenException {
        throw new TokenException(UNAVAILABLE, UNAVAILABLE_DESCRIPTION);
    }

    public void refreshAccessToken(String refreshToken, String clientId) throws TokenException {
        throw new TokenException(UNAVAILABLE, UNAVAILABLE_DESCRIPTION);
    }

    public void requestUserInfo(String accessToken) throws AuthorizationException, UserInfoException {
        if (accessToken == null) {
            throw new AuthorizationException("invalid_token", "no access token");
        }
        throw new UserInfoException(UNAVAILABLE, UNAVAILABLE_DESCRIPTION);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessTokenExpiration() {
        return accessTokenExpiration;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public PartnerAccount getUserInfo() {
        return userInfo;
    }
}
