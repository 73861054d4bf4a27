package com.miritec.koko.reset;

/**
 * The feature subcomponent that LoggedInComponent.buildFeatureComponent returns.
 */
public interface FeatureInjector {
}
