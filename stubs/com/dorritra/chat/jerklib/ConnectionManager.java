package com.dorritra.chat.jerklib;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement of the app's IRC library (stubs/): keeps the profile and one Session for each
 * server name. The system property irc.server, where set, names the host that is really
 * connected to (a local server), while the session stays keyed by the name the app asks for.
 */
public class ConnectionManager {

	private final Profile profile;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private int autoReconnect = -1;

	public ConnectionManager(Profile profile) {
		this.profile = profile;
	}

	public Profile getDefaultProfile() {
		return profile;
	}

	/** After a lost connection, connect again after ms milliseconds, until it gets through. */
	public void setAutoReconnect(int ms) {
		autoReconnect = ms;
	}

	int getAutoReconnect() {
		return autoReconnect;
	}

	public Session requestConnection(String host) {
		Session session = new Session(this, System.getProperty("irc.server", host));
		sessions.put(host, session);
		return session;
	}

	public Session getSession(String host) {
		return sessions.get(host);
	}

	public void quit(String message) {
		for (Session session : sessions.values())
			session.quit(message);
		sessions.clear();
	}
}
