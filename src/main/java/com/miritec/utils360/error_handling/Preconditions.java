/*
 * Every check and report method here ends in fail(String), the only place that writes to the log.
 * The other methods only choose a message and decide whether to call it. Boolean checks call it
 * when the condition is false and null checks when the object is null. Forms with no message pass
 * null, which is logged as "Check failed". Every method returns void, so callers get no signal
 * that a check failed.
 */
package com.miritec.utils360.error_handling;

import android.text.TextUtils;
import android.util.Log;

/**
 * Run-time checks of the app's assumptions. A failed check is logged with its stack trace and
 * execution carries on, so callers handle the failure themselves (as the code after each check does).
 */
public class Preconditions {

    private static final String TAG = "Preconditions";

    private Preconditions() {
    }

    public static void fail() {
        fail(null);
    }

    public static void fail(String message) {
        // The AssertionError is only created, never thrown, so the log entry carries a stack trace
        // leading to the failed check. A null message falls back to "Check failed" as the log
        // text.
        Log.e(TAG, message != null ? message : "Check failed", new AssertionError(message));
    }

    public static void failAssertion(String message) {
        fail(message);
    }

    public static void assertFail() {
        fail();
    }

    public static void reportError(String message) {
        fail(message);
    }

    public static void reportFailure() {
        fail();
    }

    public static void reportUnexpected() {
        fail("Unexpected state");
    }

    /**
     * Logs "Unexpected null" only when object is null; logIfNull behaves the same, and a non-null
     * object passes with no output.
     */
    public static void reportNull(Object object) {
        checkNotNull(object);
    }

    public static void logIfNull(Object object) {
        checkNotNull(object);
    }

    // Conditions that must hold

    public static void checkTrue(boolean condition) {
        // Only a false condition logs; the no-message fail() then supplies the default text.
        if (!condition) {
            fail();
        }
    }

    public static void checkTrue(String message, boolean condition) {
        // The message is passed through as given, so a null message here is logged as "Check
        // failed".
        if (!condition) {
            fail(message);
        }
    }

    public static void check(boolean condition) {
        checkTrue(condition);
    }

    public static void validate(boolean condition) {
        checkTrue(condition);
    }

    public static void checkArgument(boolean condition) {
        checkTrue(condition);
    }

    public static void checkArgument(String message, boolean condition) {
        checkTrue(message, condition);
    }

    public static void checkState(boolean condition) {
        checkTrue(condition);
    }

    public static void checkState(String message, boolean condition) {
        checkTrue(message, condition);
    }

    /**
     * The caller works out whether it is on the main thread; this only logs "Not on the main
     * thread" when the passed flag is false.
     */
    public static void checkMainThread(boolean isMainThread) {
        checkTrue("Not on the main thread", isMainThread);
    }

    public static void assertTrue(boolean condition) {
        checkTrue(condition);
    }

    public static void assertTrue(String message, boolean condition) {
        checkTrue(message, condition);
    }

    public static void checkFalse(boolean condition) {
        // The condition is inverted, so checkFalse(x) logs exactly when x is true; the assertFalse
        // forms below do the same.
        checkTrue(!condition);
    }

    public static void checkFalse(String message, boolean condition) {
        checkTrue(message, !condition);
    }

    public static void assertFalse(boolean condition) {
        checkTrue(!condition);
    }

    public static void assertFalse(String message, boolean condition) {
        checkTrue(message, !condition);
    }

    // Null and empty values

    public static void checkNotNull(Object object) {
        if (object == null) {
            // The null-check forms without a message below all log this same text.
            fail("Unexpected null");
        }
    }

    public static void checkNotNull(String message, Object object) {
        if (object == null) {
            fail(message);
        }
    }

    public static void checkNotNullObject(Object object) {
        checkNotNull(object);
    }

    public static void assertNotNull(Object object) {
        checkNotNull(object);
    }

    public static void assertNotNull(String message, Object object) {
        checkNotNull(message, object);
    }

    public static void validate(Object object) {
        checkNotNull(object);
    }

    public static void requireValid(Object object) {
        checkNotNull(object);
    }

    public static void assertNull(Object object) {
        // A null message is passed on, so a non-null object logs "Check failed".
        assertNull(null, object);
    }

    public static void assertNull(String message, Object object) {
        if (object != null) {
            fail(message);
        }
    }

    public static void checkNotEmpty(CharSequence text) {
        // TextUtils.isEmpty is true for both null and zero-length text, so either logs "Unexpected
        // empty text".
        if (TextUtils.isEmpty(text)) {
            fail("Unexpected empty text");
        }
    }

    public static void assertNotEmpty(CharSequence text) {
        checkNotEmpty(text);
    }

    // Values that must differ

    public static void checkNotEqual(Object unexpected, Object actual) {
        checkNotEqual(null, unexpected, actual);
    }

    public static void checkNotEqual(String message, Object unexpected, Object actual) {
        // Two nulls count as equal and fail. Otherwise unexpected.equals decides, so actual may be
        // null. Example: checkNotEqual(0, 0) logs "Unexpected value 0", and checkNotEqual(1, 0)
        // logs nothing.
        if (unexpected == null ? actual == null : unexpected.equals(actual)) {
            fail(message != null ? message : "Unexpected value " + actual);
        }
    }

    public static void assertNotEquals(Object unexpected, Object actual) {
        checkNotEqual(unexpected, actual);
    }

    public static void assertNotEquals(String message, Object unexpected, Object actual) {
        checkNotEqual(message, unexpected, actual);
    }
}
