package com.dorritra.chat.jerklib.events;

import com.dorritra.chat.jerklib.Session;

/**
 * Replacement of the app's IRC library (stubs/): one line from the server, as an event of a
 * type; nick and user name come from the line's prefix nick!user@host.
 */
public class IRCEvent {

	public enum Type {
		CONNECT_COMPLETE, JOIN_COMPLETE, CHANNEL_MESSAGE, PRIVATE_MESSAGE, JOIN, PART, QUIT,
		NICK_CHANGE, WHO_EVENT, WHOIS_EVENT, NOTICE, ERROR, CONNECTION_LOST, DEFAULT
	}

	private final Type type;
	private final String raw;
	private final Session session;
	private String nick = "";
	private String userName = "";

	public IRCEvent(Type type, String raw, Session session) {
		this.type = type;
		this.raw = raw;
		this.session = session;
		if (raw != null && raw.startsWith(":") && raw.indexOf(' ') > 0) {
			String prefix = raw.substring(1, raw.indexOf(' '));
			nick = prefix.split("!")[0];
			if (prefix.contains("!"))
				userName = prefix.substring(prefix.indexOf('!') + 1).split("@")[0];
		}
	}

	public Type getType() {
		return type;
	}

	public String getRawEventData() {
		return raw;
	}

	public Session getSession() {
		return session;
	}

	public String getNick() {
		return nick;
	}

	public String getUserName() {
		return userName;
	}
}
