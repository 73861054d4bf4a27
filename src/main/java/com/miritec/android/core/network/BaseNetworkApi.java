/*
 * Holds one API interface instance, fixed at construction, that subclasses and callers reach
 * through getApiInterface.
 */
package com.miritec.android.core.network;

public abstract class BaseNetworkApi<ApiInterface> {
    private final ApiInterface apiInterface;

    public BaseNetworkApi(ApiInterface apiInterface) {
        this.apiInterface = apiInterface;
    }

    public ApiInterface getApiInterface() {
        return apiInterface;
    }

}
