// Stand-in for the country picker dialog as the code names it (obfuscated com.b.a.c, CountryPicker); a(String) is newInstance.
package com.b.a;

public class c extends CountryPicker {

    /** newInstance(title). */
    public static c a(String dialogTitle) {
        return withTitle(new c(), dialogTitle);
    }
}
