package com.dorritra.chat.jerklib.events;

import com.dorritra.chat.jerklib.Session;

/**
 * Replacement of the app's IRC library (stubs/): another user joined a channel.
 */
public class JoinEvent extends IRCEvent {

	public JoinEvent(String raw, Session session) {
		super(Type.JOIN, raw, session);
	}
}
