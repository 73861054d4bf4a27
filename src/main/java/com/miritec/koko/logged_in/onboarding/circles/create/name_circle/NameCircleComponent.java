/*
 * The single injection entry point for the naming step, filling a NameCircleScope.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.name_circle;

public interface NameCircleComponent {
    void inject(NameCircleScope target);
}
