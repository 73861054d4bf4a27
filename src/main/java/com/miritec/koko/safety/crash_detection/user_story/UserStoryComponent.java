/*
 * Contract for filling in a UserStoryInjector, whose router field receives the user story router.
 */
package com.miritec.koko.safety.crash_detection.user_story;

public interface UserStoryComponent {
    void inject(UserStoryInjector injector);
}
