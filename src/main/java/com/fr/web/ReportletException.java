/*
 * Checked exception that carries only a message string.
 */
package com.fr.web;

public class ReportletException extends Exception {

	public ReportletException(String s) {
		super(s);
	}
}
