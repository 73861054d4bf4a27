/*
 * Injection entry point the builder calls to receive its router, presenter and interactor.
 */
package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

public interface EditCircleNameComponent {

    void inject(EditCircleNameBuilder builder);
}
