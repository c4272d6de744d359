package com.dorritra.chat.jerklib.events;

import com.dorritra.chat.jerklib.Session;

/**
 * Replacement of the app's IRC library (stubs/): a whole WHOIS reply, its raw data holding
 * the reply's lines.
 */
public class WhoisEvent extends IRCEvent {

	private final String user;

	public WhoisEvent(String raw, Session session, String user) {
		super(Type.WHOIS_EVENT, raw, session);
		this.user = user;
	}

	public String getUser() {
		return user;
	}
}
