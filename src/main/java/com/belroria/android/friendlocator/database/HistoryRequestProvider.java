package com.belroria.android.friendlocator.database;

/**
 * Declares no members; all behavior is inherited from com.miritec.android.history.requests.HistoryRequestProvider unchanged.
 */
public class HistoryRequestProvider extends com.miritec.android.history.requests.HistoryRequestProvider
{
}
