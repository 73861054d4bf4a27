/*
 * Lets each strategy report whether it is periodic. BaseStrategy implements this without providing
 * a body, so every concrete strategy defines it.
 */
package com.miritec.android.location.strategies;

public interface PeriodicStrategy {
    boolean isPeriodic();
}
