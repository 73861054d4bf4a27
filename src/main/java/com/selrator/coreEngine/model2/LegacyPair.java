/*
 * Deprecated holder of two strings that are exposed only through getters.
 */
package com.selrator.coreEngine.model2;

@Deprecated
public class LegacyPair {
    private String primary;
    private String secondary;

    @Deprecated
    public String getPrimary() {
        return primary;
    }

    @Deprecated
    public String getSecondary() {
        return secondary;
    }
}
