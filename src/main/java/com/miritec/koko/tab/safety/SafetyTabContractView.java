/*
 * Marker view contract for the safety tab that adds nothing to TabView.
 */
package com.miritec.koko.tab.safety;

import com.miritec.koko.tab.TabView;

public interface SafetyTabContractView extends TabView {
}
