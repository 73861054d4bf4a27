// Stand-in for com.helpshift.exceptions.InstallException, thrown when the support SDK is installed with bad credentials.
package com.helpshift.exceptions;

public class InstallException extends Exception {

    public InstallException(String message) {
        super(message);
    }
}
