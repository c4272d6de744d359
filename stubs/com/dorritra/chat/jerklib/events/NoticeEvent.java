package com.dorritra.chat.jerklib.events;

import com.dorritra.chat.jerklib.Session;

/**
 * Replacement of the app's IRC library (stubs/): a NOTICE.
 */
public class NoticeEvent extends IRCEvent {

	private final String message;

	public NoticeEvent(String raw, Session session, String message) {
		super(Type.NOTICE, raw, session);
		this.message = message;
	}

	public String getNoticeMessage() {
		return message;
	}
}
