package com.dorritra.chat.jerklib.events;

import com.dorritra.chat.jerklib.Channel;
import com.dorritra.chat.jerklib.Session;

/**
 * Replacement of the app's IRC library (stubs/): the own join of a channel, once its NAMES
 * list has ended.
 */
public class JoinCompleteEvent extends IRCEvent {

	private final Channel channel;

	public JoinCompleteEvent(String raw, Session session, Channel channel) {
		super(Type.JOIN_COMPLETE, raw, session);
		this.channel = channel;
	}

	public Channel getChannel() {
		return channel;
	}
}
