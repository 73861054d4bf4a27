package com.gallevo.sdk;

/**
 * Receives the result of an SDK operation that completes later, such as setup and teardown.
 */
public interface GallevoOperationCallback {
    void onCompletion(GallevoOperationResult result);
}
