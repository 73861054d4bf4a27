package com.miritec.kokocore.mvp;

/**
 * Base type for the states rendered by an {@link MvpView}.
 */
public class ViewState {

}
