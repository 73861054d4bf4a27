/*
 * Declares how a MapOptionsScreen receives its injected router and presenter fields.
 */
package com.miritec.koko.map_options;

public interface MapOptionsComponent {
    void inject(MapOptionsScreen screen);
}
