package com.dorritra.chat.jerklib.events;

import com.dorritra.chat.jerklib.Session;

/**
 * Replacement of the app's IRC library (stubs/): a user, the own one too, changed nick.
 */
public class NickChangeEvent extends IRCEvent {

	private final String newNick;

	public NickChangeEvent(String raw, Session session, String newNick) {
		super(Type.NICK_CHANGE, raw, session);
		this.newNick = newNick;
	}

	public String getOldNick() {
		return getNick();
	}

	public String getNewNick() {
		return newNick;
	}
}
