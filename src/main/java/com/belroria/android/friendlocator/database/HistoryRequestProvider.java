package com.belroria.android.friendlocator.database;

import com.miritec.android.providers.BaseHistoryProvider;

/**
 * Declares no members; all behavior is inherited from BaseHistoryProvider unchanged.
 */
public class HistoryRequestProvider extends BaseHistoryProvider
{
}
