// Stand-in for Appboy's com.appboy.ui.inappmessage.InAppMessageCloser, handed to the listener callbacks.
package com.appboy.ui.inappmessage;

public class InAppMessageCloser {

    InAppMessageCloser() {
    }
}
