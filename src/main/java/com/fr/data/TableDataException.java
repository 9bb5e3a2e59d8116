package com.fr.data;

/**
 * A table data could not be read.
 */
public class TableDataException extends Exception {

	public TableDataException(String message) {
		super(message);
	}

	public TableDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
