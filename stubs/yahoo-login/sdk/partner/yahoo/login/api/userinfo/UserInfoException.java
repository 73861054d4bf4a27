// Stand-in for the partner login SDK's UserInfoException (sdk.partner.yahoo.login.api.userinfo): an error from the user info endpoint.
package sdk.partner.yahoo.login.api.userinfo;

public class UserInfoException extends Exception {

    private final String error;
    private final String errorDescription;

    public UserInfoException(String error, String errorDescription) {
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
}
