/*
 * Component for the circle settings screen: creates the option-list subcomponent from its module
 * and injects a CircleModifierDelegate's router and presenter.
 */
package com.miritec.koko.settings.circle_modifier;

import com.miritec.koko.settings.circle_modifier.option_list.OptionListComponent;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListModule;

public interface CircleModifierComponent {
    OptionListComponent codeComponent(OptionListModule optionListModule);
    void injectMembers(CircleModifierDelegate delegate);
}
