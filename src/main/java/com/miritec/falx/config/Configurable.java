package com.miritec.falx.config;

import com.miritec.falx.data.Repository;

/**
 * An object whose settings live in the Falx repository, which the component hands in.
 */
public interface Configurable {

    void setRepository(Repository repository);
}
