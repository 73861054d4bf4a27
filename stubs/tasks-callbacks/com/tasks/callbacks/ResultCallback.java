// Stand-in for the missing com.tasks.callbacks.ResultCallback: told whether an asynchronous task succeeded.
package com.tasks.callbacks;

public interface ResultCallback {

    void onSuccess();

    void onFailure();
}
