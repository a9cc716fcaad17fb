package com.wellato.logger.LoggerException;

/**
 * Error while persisting log statements; shouldExit tells the persister to drop the rest of the
 * batch.
 */
public class LogPersistException extends LoggerException {
	private static final long serialVersionUID = 1L;
	private final boolean exit;

	public LogPersistException(LoggerException cause, boolean shouldExit) {
		super(cause.getCode(), cause.getExtraContext(), cause);
		exit = shouldExit;
	}

	public LogPersistException(int code, String extraContext, Throwable cause, boolean shouldExit) {
		super(code, extraContext, cause);
		exit = shouldExit;
	}

	public boolean shouldExit() {
		return exit;
	}
}
