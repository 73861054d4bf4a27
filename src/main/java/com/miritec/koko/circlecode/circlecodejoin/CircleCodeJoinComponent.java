/*
 * Exposes two entry points: one creates a confirm-screen injector from its module, the other fills
 * a CircleCodeJoinModule's injected fields.
 */
package com.miritec.koko.circlecode.circlecodejoin;

import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodeConfirmInjector;
import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodeConfirmModule;

public interface CircleCodeJoinComponent {

    public abstract CircleCodeConfirmInjector circleCodeConfirmInjector(CircleCodeConfirmModule circleCodeConfirmModule);

    public abstract void inject(CircleCodeJoinModule module);
}
