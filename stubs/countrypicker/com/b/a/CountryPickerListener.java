// Stand-in for the country picker's listener (CountryPickerListener, in the package the code uses).
package com.b.a;

public interface CountryPickerListener {

    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
