// Stand-in for the partner login SDK's AuthorizationException (sdk.partner.yahoo.login.api.authorization): an OAuth error from the authorization step or a refused access token.
package sdk.partner.yahoo.login.api.authorization;

public class AuthorizationException extends Exception {

    private final String error;
    private final String errorDescription;

    public AuthorizationException(String error, String errorDescription) {
        super(error + ": " + errorDescription);
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /** True when the access token was refused as expired or invalid, so a refresh may help. */
    public boolean needsRefresh() {
        return "invalid_token".equals(error);
    }
}
