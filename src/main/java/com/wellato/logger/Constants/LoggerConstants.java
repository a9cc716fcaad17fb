package com.wellato.logger.Constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class LoggerConstants {
	/**
	 * Type codes of the persisters: 1 file, 2 console, 4 network. Its size is the number of bits an
	 * activation code may use.
	 */
	public static final List<Integer> PERSISTERS_AVAILABLE = Collections.unmodifiableList(Arrays.asList(1, 2, 4));

	/**
	 * Smallest number of failed network payloads kept for a resend.
	 */
	public static final int MIN_BUFFER_SIZE = 10;

	private LoggerConstants() {
	}
}
