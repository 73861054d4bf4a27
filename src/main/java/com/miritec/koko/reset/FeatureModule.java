package com.miritec.koko.reset;

/**
 * Module of the logged-in scope's feature subcomponent. It holds no bindings of its own; the
 * subcomponent takes what it needs from the enclosing scopes.
 */
public class FeatureModule {
}
