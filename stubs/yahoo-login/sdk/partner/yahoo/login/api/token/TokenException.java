// Stand-in for the partner login SDK's TokenException (sdk.partner.yahoo.login.api.token): an OAuth error from the token endpoint.
package sdk.partner.yahoo.login.api.token;

public class TokenException extends Exception {

    private final String error;
    private final String errorDescription;

    public TokenException(String error, String errorDescription) {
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

    /** True when the code or refresh token was refused. */
    public boolean isInvalidGrant() {
        return "invalid_grant".equals(error);
    }
}
