// Stand-in for Appboy's in-app message model (com.appboy.models.IInAppMessage).
package com.appboy.models;

public interface IInAppMessage {

    /** getMessage. */
    String a();

    default String getMessage() {
        return a();
    }
}
