// Stand-in for the country picker's listener as the code names it (obfuscated com.b.a.d, CountryPickerListener).
package com.b.a;

public interface d {

    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
