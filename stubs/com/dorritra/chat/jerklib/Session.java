/*
 * Opens one TCP connection to the host on the fixed port 6667, on a daemon thread that the first
 * added listener starts, registers with the profile's nick, and turns each line the server sends
 * into an event for the listeners, keeping channel members and modes from NAMES, JOIN, PART, QUIT,
 * NICK and MODE lines. When a connection that had opened ends without quit, it fires
 * CONNECTION_LOST and, if the manager's reconnect delay is not negative, sleeps that long and
 * connects again; quit ends the loop and stops any further events.
 */
package com.dorritra.chat.jerklib;

import com.dorritra.chat.jerklib.events.*;
import com.dorritra.chat.jerklib.listeners.IRCEventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement of the app's IRC library (stubs/): one connection to an IRC server, speaking
 * RFC 1459 lines over TCP on a thread of its own and handing each line that the server sends
 * to the listeners as an event.
 */
public class Session implements Runnable {

	private final ConnectionManager manager;
	private final String host;
	private final List<IRCEventListener> listeners = new CopyOnWriteArrayList<IRCEventListener>();
	private final Map<String, Channel> channels = new ConcurrentHashMap<String, Channel>();
	private final Connection connection = new Connection();
	private volatile Socket socket;
	private volatile boolean loggedIn, quitting;
	private String nick;
	private StringBuilder whois;

	/** The connection's own calls. */
	public class Connection {
		/** Answers the PING that the event carries. */
		public void pong(IRCEvent e) {
			send("PONG " + e.getRawEventData().substring("PING ".length()));
		}
	}

	Session(ConnectionManager manager, String host) {
		this.manager = manager;
		this.host = host;
	}

	public void run() {
		while (!quitting) {
			boolean opened = false;
			try (Socket s = new Socket(host, 6667)) {
				socket = s;
				opened = true;
				nick = manager.getDefaultProfile().getName();
				send("NICK " + nick);
				send("USER " + nick + " 0 * :" + nick);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null)
					receive(line);
			} catch (IOException e) {
				// connection refused or broken: handled below like a lost one
			}
			socket = null;
			loggedIn = false;
			channels.clear();
			if (quitting)
				break;
			if (opened)
				fire(new IRCEvent(IRCEvent.Type.CONNECTION_LOST, null, this));
			if (manager.getAutoReconnect() < 0)
				break;
			try {
				Thread.sleep(manager.getAutoReconnect());
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	private void receive(String raw) {
		String rest = raw.startsWith(":") ? raw.substring(raw.indexOf(' ') + 1) : raw;
		List<String> p = new ArrayList<String>();
		int trailing = rest.indexOf(" :");
		for (String word : (trailing < 0 ? rest : rest.substring(0, trailing)).split(" "))
			if (!word.isEmpty())
				p.add(word);
		if (trailing >= 0)
			p.add(rest.substring(trailing + 2));
		String command = p.remove(0);
		IRCEvent prefix = new IRCEvent(IRCEvent.Type.DEFAULT, raw, this);
		String from = prefix.getNick();
		Channel channel = p.isEmpty() ? null : channels.get(p.get(0));
		if (whois != null)
			whois.append(raw).append('\n');

		switch (command) {
		case "001":
			loggedIn = true;
			fire(new ConnectionCompleteEvent(raw, this));
			break;
		case "353":
			channel = channels.get(p.get(2));
			if (channel != null)
				for (String name : p.get(3).split(" "))
					channel.addNick(name);
			break;
		case "366":
			channel = channels.get(p.get(1));
			if (channel != null && !channel.joinComplete) {
				channel.joinComplete = true;
				fire(new JoinCompleteEvent(raw, this, channel));
			}
			break;
		case "JOIN":
			if (from.equals(nick)) {
				channels.put(p.get(0), new Channel(this, p.get(0)));
			} else if (channel != null) {
				channel.addNick(from);
				fire(new JoinEvent(raw, this));
			}
			break;
		case "PART":
			if (from.equals(nick))
				channels.remove(p.get(0));
			else if (channel != null)
				channel.removeNick(from);
			fire(new PartEvent(raw, this));
			break;
		case "QUIT":
			for (Channel c : channels.values())
				c.removeNick(from);
			fire(new QuitEvent(raw, this));
			break;
		case "NICK":
			for (Channel c : channels.values())
				c.renameNick(from, p.get(0));
			if (from.equals(nick))
				nick = p.get(0);
			fire(new NickChangeEvent(raw, this, p.get(0)));
			break;
		case "MODE":
			if (channel != null)
				mode(channel, p);
			fire(prefix);
			break;
		case "PRIVMSG":
			fire(new MessageEvent(p.get(0).startsWith("#")
					? IRCEvent.Type.CHANNEL_MESSAGE : IRCEvent.Type.PRIVATE_MESSAGE, raw, this, p.get(1)));
			break;
		case "NOTICE":
			fire(new NoticeEvent(raw, this, p.get(p.size() - 1)));
			break;
		case "352":
			fire(new WhoEvent(raw, this, p.get(5), p.get(2)));
			break;
		case "311":
			whois = new StringBuilder(raw).append('\n');
			break;
		case "318":
			if (whois != null)
				fire(new WhoisEvent(whois.toString().trim(), this, p.get(1)));
			whois = null;
			break;
		default:
			if (command.equals("ERROR") || command.matches("[45]\\d\\d"))
				fire(new ErrorEvent(raw, this));
			else
				fire(prefix);
		}
	}

	/** Reads the o, h and v changes of a channel's MODE line; other modes that take a nick or value skip it. */
	private void mode(Channel channel, List<String> p) {
		boolean add = true;
		int arg = 2;
		for (char c : p.get(1).toCharArray()) {
			if (c == '+' || c == '-')
				add = c == '+';
			else if ("ohv".indexOf(c) >= 0 && arg < p.size())
				channel.setMode(p.get(arg++), c, add);
			else if ("beIk".indexOf(c) >= 0 || (c == 'l' && add))
				arg++;
		}
	}

	private void fire(IRCEvent e) {
		if (quitting)
			return;
		for (IRCEventListener listener : listeners) {
			try {
				listener.receiveEvent(e);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
	}

	private synchronized void send(String line) {
		Socket s = socket;
		if (s == null)
			return;
		try {
			OutputStream out = s.getOutputStream();
			out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			// the reading thread sees the lost connection
		}
	}

	void quit(String message) {
		quitting = true;
		send("QUIT :" + message);
	}

	/** The connection starts with the first listener, so that it misses no event. */
	public void addIRCEventListener(IRCEventListener listener) {
		listeners.add(listener);
		if (listeners.size() == 1) {
			Thread thread = new Thread(this, "irc " + host);
			thread.setDaemon(true);
			thread.start();
		}
	}

	public boolean isConnected() {
		Socket s = socket;
		return s != null && s.isConnected() && !s.isClosed();
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public Connection getConnection() {
		return connection;
	}

	public Channel getChannel(String name) {
		return channels.get(name);
	}

	public void join(String channel) {
		send("JOIN " + channel);
	}

	public void sayPrivate(String nick, String message) {
		send("PRIVMSG " + nick + " :" + message);
	}

	public void sayCommand(String raw) {
		send(raw);
	}

	public void identifyNick(String password) {
		sayPrivate("NickServ", "IDENTIFY " + password);
	}

	public void changeNick(String newNick) {
		send("NICK " + newNick);
	}

	public void who(String who) {
		send("WHO " + who);
	}

	public void whois(String who) {
		send("WHOIS " + who);
	}
}
