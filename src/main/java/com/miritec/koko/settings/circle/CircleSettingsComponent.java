/*
 * Circle-settings subcomponent: it creates the circle-modifier subcomponent from a module and
 * injects CircleSettingsInjector.
 */
package com.miritec.koko.settings.circle;

import com.miritec.koko.settings.circle_modifier.CircleModifierComponent;
import com.miritec.koko.settings.circle_modifier.CircleModifierModule;

public interface CircleSettingsComponent {

    CircleModifierComponent createCircleModifier(CircleModifierModule circleModifierModule);

    void inject(CircleSettingsInjector circleSettingsInjector);
}
