package com.miritec.android.ui;

import com.miritec.android.shared.ui.MenuInvalidator;

/**
 * What the older base activities offer the fragments they host; the current generation names the
 * same callback {@link MenuInvalidator}.
 */
public interface ActivityCallbacks extends MenuInvalidator {
}
