package com.belroria.android.friendlocator.service;

import com.miritec.android.location.controllers.EventController;

/**
 * Declares no members; all service behavior is inherited from EventController unchanged.
 */
public class Life360Service extends EventController
{
}
