package com.fr.report.core;

/**
 * A data entry operation failed; the message is shown to the user.
 */
public class FormException extends Exception {

	public FormException(String message) {
		super(message);
	}

	public FormException(String message, Throwable cause) {
		super(message, cause);
	}
}
