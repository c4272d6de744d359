package com.dorritra.chat.jerklib.events;

import com.dorritra.chat.jerklib.Session;

/**
 * Replacement of the app's IRC library (stubs/): an ERROR line or a numeric error reply.
 */
public class ErrorEvent extends IRCEvent {

	public ErrorEvent(String raw, Session session) {
		super(Type.ERROR, raw, session);
	}
}
