/*
 * Connects a raw socket to the local server on port 6667, registers with NICK and USER, and blocks
 * until the 001 welcome reply. A daemon thread reads every line, answers PING itself and queues
 * each line. aspetta scans that queue in order, and any line it skips while searching is consumed
 * and lost.
 */
package com.dorritra.chat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Un altro utente della chat: un client IRC minimo sul server locale, per i test
 */
class Altro implements AutoCloseable {

	final String nick;
	private final Socket socket;
	private final BlockingQueue<String> righe = new LinkedBlockingQueue<String>();

	Altro(String nick) throws Exception {
		this.nick = nick;
		socket = new Socket("127.0.0.1", 6667);
		Thread lettore = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (String riga; (riga = in.readLine()) != null; ) {
					if (riga.startsWith("PING"))
						invia("PONG" + riga.substring(4));
					righe.add(riga);
				}
			} catch (Exception e) {
				// connessione chiusa
			}
		});
		lettore.setDaemon(true);
		lettore.start();
		invia("NICK " + nick);
		invia("USER " + nick + " 0 * :" + nick);
		aspetta(" 001 ");
	}

	/**
	 * Synchronized because the reader thread's PONG and the test thread can write at the same
	 * moment.
	 */
	synchronized void invia(String riga) {
		try {
			OutputStream out = socket.getOutputStream();
			out.write((riga + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Aspetta fino a 15 secondi una riga che contenga il testo, e la restituisce */
	String aspetta(String testo) throws InterruptedException {
		long fine = System.currentTimeMillis() + 15000;
		for (String riga; (riga = righe.poll(fine - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; )
			if (riga.contains(testo))
				return riga;
		throw new AssertionError(nick + " non ha ricevuto: " + testo);
	}

	@Override
	public void close() throws Exception {
		invia("QUIT :fine");
		socket.close();
	}
}
