package com.belroria.android.friendlocator.settings.data;

import com.miritec.android.settings.provider.BaseSettingsProvider;

/**
 * All behavior comes from BaseSettingsProvider; this subclass adds nothing.
 */
public class SettingsProvider extends BaseSettingsProvider {

}
