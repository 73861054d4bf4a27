/*
 * Forwards calls from the interactor to the attached view, ignoring them or returning 0 or null
 * when none is attached, and ties the interactor's start and stop to view attach and detach.
 * setInteractor must be called before a view attaches, or onViewAttached throws a
 * NullPointerException.
 */
package com.miritec.koko.settings.edit_phone;

import com.miritec.kokocore.mvp.BasePresenter;

public class EditPhonePresenter<V extends EditPhoneMvpView> extends BasePresenter<V> {

	private EditPhoneInteractor interactor;

	public void setInteractor(EditPhoneInteractor interactor) {
		this.interactor = interactor;
	}

	@Override
	protected void onViewAttached(V view) {
		interactor.onStart();
	}

	@Override
	protected void onViewDetached(V view) {
		interactor.onStop();
	}

	public void setPhoneNumber(int countryCode, String phoneNumber) {
		if (getView() != null) {
			getView().setPhoneNumber(countryCode, phoneNumber);
		}
	}

	public boolean isPhoneNumberChanged() {
		// Reads the member loaded by the interactor; calling this before the member arrives fails
		// inside hasPhoneNumberChanged.
		return interactor.hasPhoneNumberChanged();
	}

	public void setErrorIconVisibility(int invalidPhone) {
		if (getView() != null) {
			getView().setErrorIconPhoneMessageVisibility(invalidPhone);
		}
	}

	public void closeScreen() {
		if (getView() != null) {
			getView().closeScreen();
		}
	}

	public int getCountryCode() {
		if (getView() != null) {
			return getView().getCountryCode();
		}
		return 0;
	}

	public String getNationalNumber() {
		if (getView() != null) {
			return getView().getNationalNumber();
		}
		return null;
	}

	public void showToast(int resourceId) {
		if (getView() != null) {
			getView().showToast(resourceId);
		}
	}

	public void onSaveClicked() {
		interactor.onSaveClicked();
	}
}
