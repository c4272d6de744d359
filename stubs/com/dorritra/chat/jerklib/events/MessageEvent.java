package com.dorritra.chat.jerklib.events;

import com.dorritra.chat.jerklib.Session;

/**
 * Replacement of the app's IRC library (stubs/): a PRIVMSG to a channel or to the own nick.
 */
public class MessageEvent extends IRCEvent {

	private final String message;

	public MessageEvent(Type type, String raw, Session session, String message) {
		super(type, raw, session);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
