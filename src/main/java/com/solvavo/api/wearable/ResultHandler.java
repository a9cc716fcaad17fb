package com.solvavo.api.wearable;

/**
 * Receives the result of the Play-services error dialog that the host activity started for a
 * client whose connection failed (request code 999).
 */
public interface ResultHandler {
	void onErrorResolution(int resultCode);
}
