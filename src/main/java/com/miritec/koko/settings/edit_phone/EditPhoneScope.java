package com.miritec.koko.settings.edit_phone;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Dagger scope of the edit phone screen: EditPhoneComponent keeps one presenter and one router
 * from EditPhoneDaggerModule for as long as it lives.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface EditPhoneScope {
}
