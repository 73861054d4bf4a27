package com.miritec.inapppurchase.models;

public final class PhoneNumberContainer
{
	/**
	 * Stays null until a caller assigns a number.
	 */
	public String phoneNumber = null;

	public PhoneNumberContainer()
	{
		// All good, nothing to do here.
	}
}
