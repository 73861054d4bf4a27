/*
 * Declares the circle switcher's injection scope: filling the fields of a
 * CircleSwitcherViewFactory, and creating child components for circle-code invite, circle-code
 * join and circle creation, each built from the module or provider passed in.
 */
package com.miritec.koko.circleswitcher;

import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteBuilderComponent;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteModule;
import com.miritec.koko.circlecode.circlecodejoin.CircleCodeJoinComponent;
import com.miritec.koko.circlecode.circlecodejoin.CircleCodeJoinProvider;
import com.miritec.koko.circlecreate.CircleCreateComponent;
import com.miritec.koko.circlecreate.CircleCreateModule;

public interface CircleSwitcherSubcomponent {
    void inject(CircleSwitcherViewFactory viewFactory);

    CircleCodeInviteBuilderComponent createCircleCodeInviteComponent(CircleCodeInviteModule module);

    CircleCodeJoinComponent createCircleCodeJoinComponent(CircleCodeJoinProvider module);

    CircleCreateComponent createCircleCreateComponent(CircleCreateModule module);
}
