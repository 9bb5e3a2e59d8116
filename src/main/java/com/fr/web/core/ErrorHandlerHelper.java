package com.fr.web.core;

/**
 * Gives the error handler.
 */
public class ErrorHandlerHelper {

	private static ErrorHandler errorHandler = new ErrorHandler();

	private ErrorHandlerHelper() {
	}

	public static ErrorHandler getErrorHandler() {
		return errorHandler;
	}
}
