/*
 * Declares the injection point that fills the injected fields of a CircleCodeConfirmInteractor.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

public interface CircleCodeConfirmInjector {

    void inject(CircleCodeConfirmInteractor interactor);
}
