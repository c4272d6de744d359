package com.dorritra.chat.jerklib.events;

import com.dorritra.chat.jerklib.Session;

/**
 * Replacement of the app's IRC library (stubs/): a user left a channel.
 */
public class PartEvent extends IRCEvent {

	public PartEvent(String raw, Session session) {
		super(Type.PART, raw, session);
	}
}
