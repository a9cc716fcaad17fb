package com.wellato.TaskFramework.Exceptions;

/**
 * An error with a numeric code and a domain; the domain is also the message.
 */
public class BaseException extends Exception {

	private final int errorCode;
	private final String errorDomain;

	public BaseException(final int errorCode, final String errorDomain) {
		this(errorCode, errorDomain, null);
	}

	public BaseException(final int errorCode, final String errorDomain,
			final Throwable cause) {
		super(errorDomain, cause);
		this.errorCode = errorCode;
		this.errorDomain = errorDomain;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDomain() {
		return errorDomain;
	}
}
