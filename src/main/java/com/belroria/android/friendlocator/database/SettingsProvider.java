package com.belroria.android.friendlocator.database;

/**
 * Declares no members; all behavior is inherited from com.miritec.android.settings.data.SettingsProvider unchanged.
 */
public class SettingsProvider extends com.miritec.android.settings.data.SettingsProvider
{
}
