package com.alrero.dloc.Components;

/**
 * Checked exception thrown by LoginPreferences when a login response cannot be parsed or saved.
 */
public class LoginSaveException extends Exception {

	public LoginSaveException(String message) {
		super(message);
	}

}
