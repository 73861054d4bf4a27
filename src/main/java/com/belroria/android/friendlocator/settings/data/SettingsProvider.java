package com.belroria.android.friendlocator.settings.data;

/**
 * All behavior comes from com.miritec.android.settings.data.SettingsProvider; this subclass adds nothing.
 */
public class SettingsProvider extends com.miritec.android.settings.data.SettingsProvider {

}
