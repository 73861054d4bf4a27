/*
 * Declares the injection entry point CodeBuilder calls to fill its fields.
 */
package com.miritec.koko.logged_in.onboarding.circles.code;

public interface CodeComponent {
    void inject(CodeBuilder builder);
}
