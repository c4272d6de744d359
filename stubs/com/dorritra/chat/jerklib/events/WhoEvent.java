package com.dorritra.chat.jerklib.events;

import com.dorritra.chat.jerklib.Session;

/**
 * Replacement of the app's IRC library (stubs/): one line of a WHO reply, with the nick and
 * user name of the user that it describes.
 */
public class WhoEvent extends IRCEvent {

	private final String nick;
	private final String userName;

	public WhoEvent(String raw, Session session, String nick, String userName) {
		super(Type.WHO_EVENT, raw, session);
		this.nick = nick;
		this.userName = userName;
	}

	@Override
	public String getNick() {
		return nick;
	}

	@Override
	public String getUserName() {
		return userName;
	}
}
