package com.miritec.koko.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Dagger scope of a screen shown as one fragment-like step (the join circle and join confirmation screens):
 * its component keeps one presenter and one router from its module for as long as it lives.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface FragmentScope {
}
