package com.dorritra.chat.jerklib.events;

import com.dorritra.chat.jerklib.Session;

/**
 * Replacement of the app's IRC library (stubs/): the connection to the server was lost.
 */
public class ConnectionLostEvent extends IRCEvent {

	public ConnectionLostEvent(String raw, Session session) {
		super(Type.CONNECTION_LOST, raw, session);
	}
}
