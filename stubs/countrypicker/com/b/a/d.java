// Stand-in for the country picker's listener as the code names it (obfuscated com.b.a.d, CountryPickerListener).
package com.b.a;

public interface d extends CountryPickerListener {
}
