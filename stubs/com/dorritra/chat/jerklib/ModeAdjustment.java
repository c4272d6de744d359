package com.dorritra.chat.jerklib;

/**
 * Replacement of the app's IRC library (stubs/): a user's mode in a channel, 'o' operator,
 * 'h' half-operator or 'v' voice.
 */
public class ModeAdjustment {

	private final char mode;

	public ModeAdjustment(char mode) {
		this.mode = mode;
	}

	public char getMode() {
		return mode;
	}
}
