package com.dorritra.chat.jerklib.events;

import com.dorritra.chat.jerklib.Session;

/**
 * Replacement of the app's IRC library (stubs/): the server's welcome: the connection is registered.
 */
public class ConnectionCompleteEvent extends IRCEvent {

	public ConnectionCompleteEvent(String raw, Session session) {
		super(Type.CONNECT_COMPLETE, raw, session);
	}
}
