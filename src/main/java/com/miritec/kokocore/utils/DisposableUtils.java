/*
 * Disposes an RxJava Disposable unless it is null or already disposed.
 */
package com.miritec.kokocore.utils;

import io.reactivex.disposables.Disposable;

public class DisposableUtils {
    public static void disposeQuietly(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
