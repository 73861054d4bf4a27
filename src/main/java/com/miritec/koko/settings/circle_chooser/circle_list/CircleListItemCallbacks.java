package com.miritec.koko.settings.circle_chooser.circle_list;

/**
 * Declares an empty interface that puts no methods on its implementers.
 */
public interface CircleListItemCallbacks {
}
