package com.dorritra.chat.jerklib.listeners;

import com.dorritra.chat.jerklib.events.IRCEvent;

/**
 * Replacement of the app's IRC library (stubs/): receives each event of a Session.
 */
public interface IRCEventListener {
	void receiveEvent(IRCEvent e);
}
