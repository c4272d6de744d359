package com.dorritra.chat.jerklib.events;

import com.dorritra.chat.jerklib.Session;

/**
 * Replacement of the app's IRC library (stubs/): a user quit the server.
 */
public class QuitEvent extends IRCEvent {

	public QuitEvent(String raw, Session session) {
		super(Type.QUIT, raw, session);
	}
}
