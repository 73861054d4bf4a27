/*
 * Empty interactor contract implemented by the settings tab interactor.
 */
package com.miritec.koko.tab.settings.workflow;

import com.miritec.kokocore.workflow.Interactor;

public interface SettingsTabWorkflow extends Interactor {

}
