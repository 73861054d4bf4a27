/*
 * Declares the hook through which LaunchHistoryBinder receives its interactor and presenter.
 */
package com.miritec.koko.history.button;

public interface LaunchHistoryBinderInjector {
    void injectMembers(LaunchHistoryBinder launchHistoryBinder);
}
