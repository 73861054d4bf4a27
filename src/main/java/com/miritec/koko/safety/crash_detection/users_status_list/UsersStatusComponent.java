/*
 * Contract for filling in a UsersStatusInjector, whose router field receives the status list
 * router.
 */
package com.miritec.koko.safety.crash_detection.users_status_list;

public interface UsersStatusComponent {
    void inject(UsersStatusInjector injector);
}
