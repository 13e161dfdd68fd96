package com.valdador;

/**
 * Supplies a log value only while logging is enabled.
 */
public abstract class LogHelper {

	/**
	 * Yields null while logging is off, so logValue() is never built then.
	 */
	public String getLog() {
		return Log.enabled() ? logValue() : null;
	}

	public abstract String logValue();
}
