// Stand-in for Firebase JobDispatcher's RetryStrategy as the code names it (obfuscated com.firebase.jobdispatcher.x; a = the default exponential back-off, b = the default linear one).
package com.firebase.jobdispatcher;

public final class x {

    public static final x a = new x(true, 30, 3600);
    public static final x b = new x(false, 30, 3600);

    final boolean exponential;
    final int initialBackoffSeconds;
    final int maximumBackoffSeconds;

    x(boolean exponential, int initialBackoffSeconds, int maximumBackoffSeconds) {
        this.exponential = exponential;
        this.initialBackoffSeconds = initialBackoffSeconds;
        this.maximumBackoffSeconds = maximumBackoffSeconds;
    }
}
