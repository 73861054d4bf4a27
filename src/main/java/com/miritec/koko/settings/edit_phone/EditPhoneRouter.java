/*
 * Keeps the interactor that the module assigns while providing the router.
 */
package com.miritec.koko.settings.edit_phone;

public class EditPhoneRouter{

	private EditPhoneInteractor interactor;

	public void setInteractor(EditPhoneInteractor interactor) {
		this.interactor = interactor;
	}

}
