/*
 * Declares the injection entry points for the create-circle flow: filling a CreateScope's fields,
 * and building the child components for the naming and share-code steps.
 */
package com.miritec.koko.logged_in.onboarding.circles.create;

import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCircleComponent;
import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCircleModule;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodeInjectionTarget;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodeModule;

public interface CreateComponent {
    void inject(CreateScope target);

    /**
     * Each child factory method takes that child's module, so the child's bindings come from the
     * module instance passed in.
     */
    NameCircleComponent createNameCircleComponent(NameCircleModule module);

    ShareCodeInjectionTarget createCircleCodeInviteComponent(ShareCodeModule module);
}
