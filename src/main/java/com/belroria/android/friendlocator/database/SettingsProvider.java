package com.belroria.android.friendlocator.database;

import com.miritec.android.providers.BaseSettingsProvider;

/**
 * Declares no members; all behavior is inherited from BaseSettingsProvider unchanged.
 */
public class SettingsProvider extends BaseSettingsProvider
{
}
