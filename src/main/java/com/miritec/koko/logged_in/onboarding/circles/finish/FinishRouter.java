/*
 * Declares an empty interface with no methods for the finish step.
 */
package com.miritec.koko.logged_in.onboarding.circles.finish;

public interface FinishRouter
{
}
