/*
 * Signals that a schedule action failed, and keeps the underlying cause.
 */
package com.fr.web.schedule;

/**
 * A schedule action failed.
 */
public class ScheduleExecutionException extends Exception {

	public ScheduleExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
