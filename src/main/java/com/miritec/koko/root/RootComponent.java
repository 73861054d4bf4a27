/*
 * Root dependency scope: it injects RootActivity and RootHelper, and creates the logged-out and
 * logged-in child components from their modules.
 */
package com.miritec.koko.root;

import com.miritec.koko.logged_in.LoggedInComponent;
import com.miritec.koko.logged_in.LoggedInModule;
import com.miritec.koko.logged_out.LoggedOutComponent;
import com.miritec.koko.logged_out.LoggedOutModule;

public interface RootComponent {

    void injectRootActivity(RootActivity activity);

    void injectRootHelper(RootHelper rootHelper);

    LoggedOutComponent createLoggedOutComponent(LoggedOutModule loggedOutModule);

    LoggedInComponent createLoggedInComponent(LoggedInModule module);
}
