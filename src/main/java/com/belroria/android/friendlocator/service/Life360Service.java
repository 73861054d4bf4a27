package com.belroria.android.friendlocator.service;

import com.miritec.android.safetymap.service.BaseLocationService;

/**
 * Declares no members; all service behavior is inherited from BaseLocationService unchanged.
 */
public class Life360Service extends BaseLocationService
{
}
