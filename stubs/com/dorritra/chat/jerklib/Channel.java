/*
 * Keeps a mode list for each nick in a concurrent map. addNick turns NAMES prefixes into modes,
 * renameNick moves the list to the new nick, and setMode replaces a mode.
 */
package com.dorritra.chat.jerklib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement of the app's IRC library (stubs/): a joined channel, with its nicks and their
 * modes kept current from NAMES, JOIN, PART, QUIT, NICK and MODE lines.
 */
public class Channel {

	private final Session session;
	private final String name;
	private final Map<String, List<ModeAdjustment>> nicks = new ConcurrentHashMap<String, List<ModeAdjustment>>();
	boolean joinComplete;

	Channel(Session session, String name) {
		this.session = session;
		this.name = name;
	}

	public void say(String message) {
		session.sayPrivate(name, message);
	}

	public List<String> getNicks() {
		return new ArrayList<String>(nicks.keySet());
	}

	public List<ModeAdjustment> getUsersModes(String nick) {
		List<ModeAdjustment> modes = nicks.get(nick);
		return modes == null ? new ArrayList<ModeAdjustment>() : modes;
	}

	/** Adds a nick as NAMES gives it, its prefixes @, % and + read as modes o, h and v. */
	void addNick(String nick) {
		List<ModeAdjustment> modes = new CopyOnWriteArrayList<ModeAdjustment>();
		int i = 0;
		for (; i < nick.length() && "@%+".indexOf(nick.charAt(i)) >= 0; i++)
			modes.add(new ModeAdjustment("ohv".charAt("@%+".indexOf(nick.charAt(i)))));
		nicks.put(nick.substring(i), modes);
	}

	void removeNick(String nick) {
		nicks.remove(nick);
	}

	void renameNick(String oldNick, String newNick) {
		List<ModeAdjustment> modes = nicks.remove(oldNick);
		if (modes != null)
			nicks.put(newNick, modes);
	}

	void setMode(String nick, char mode, boolean add) {
		List<ModeAdjustment> modes = nicks.get(nick);
		if (modes == null)
			return;
		for (ModeAdjustment m : modes)
			if (m.getMode() == mode)
				modes.remove(m);
		if (add)
			modes.add(new ModeAdjustment(mode));
	}
}
