/*
 * Declares the single injection point, which fills a builder's router, presenter and interactor
 * fields.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

public interface CircleCodeInviteBuilderComponent {
    void inject(CircleCodeInviteBuilder builder);
}
