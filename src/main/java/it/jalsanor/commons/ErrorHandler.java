package it.jalsanor.commons;

import org.apache.log4j.Logger;

/**
 * Scrive sul log degli errori le eccezioni raccolte dalle classi del package.
 */
public class ErrorHandler {

	static Logger logger = Logger.getLogger(ErrorHandler.class);

	/**
	 * Uses e.getMessage() as the text, which may be null; the stack trace is still logged.
	 */
	public static void logError(Exception e) {
		logger.error(e.getMessage(), e);
	}

	public static void logError(Exception e, String text) {
		logger.error(text, e);
	}

	public static void info(Exception e, String text) {
		logger.info(text, e);
	}

}
