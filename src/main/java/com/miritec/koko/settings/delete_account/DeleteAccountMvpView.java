/*
 * Marker type for the delete-account view; it adds no members to MvpView.
 */
package com.miritec.koko.settings.delete_account;

import com.miritec.kokocore.mvp.MvpView;

public interface DeleteAccountMvpView extends MvpView {
}
