// Stand-in for the partner login SDK's OAuthToken (sdk.partner.yahoo.login.api.token): an access token, its expiry and the refresh token.
package sdk.partner.yahoo.login.api.token;

public class OAuthToken {

    private final String accessToken;
    private final long accessTokenExpiration;
    private final String refreshToken;

    public OAuthToken(String accessToken, long accessTokenExpiration, String refreshToken) {
        this.accessToken = accessToken;
        this.accessTokenExpiration = accessTokenExpiration;
        this.refreshToken = refreshToken;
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
}
