/*
 * Builds a RootComponent from a given RootModule; each implementation decides how.
 */
package com.miritec.koko.di;

import com.miritec.koko.root.RootComponent;
import com.miritec.koko.root.RootModule;

public interface RootComponentProvider {
    RootComponent createRootComponent(RootModule rootModule);
}
