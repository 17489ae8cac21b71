/*
 * Formats each message as its kind, an optional [source] and the message. error writes to standard
 * error and prints the stack trace of any throwable given. log writes to standard output and
 * appends the throwable's toString.
 */
package com.ti.dvt.datamodel.ui;

/**
 * Errors go to standard error and log messages to standard output, each behind its source.
 */
public class Logger {
	public static void error(String message) {
		error(message, null, null);
	}

	public static void error(String message, String source) {
		error(message, null, source);
	}

	public static void error(String message, Throwable throwable) {
		error(message, throwable, null);
	}

	public static void error(String message, Throwable throwable, String source) {
		System.err.println(line("ERROR", message, source));
		if (throwable != null)
			throwable.printStackTrace();
	}

	public static void log(String message, String source) {
		System.out.println(line("LOG", message, source));
	}

	public static void log(String message, Throwable throwable) {
		System.out.println(line("LOG", message, null) + ": " + throwable);
	}

	/**
	 * line("ERROR", "x", "P") gives "ERROR [P]: x", and a null source drops the brackets.
	 */
	private static String line(String kind, String message, String source) {
		return kind + (source == null ? "" : " [" + source + "]") + ": " + message;
	}
}
