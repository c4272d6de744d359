/*
 * Holds one chat line as three strings; only the text can be replaced after construction, so a
 * message keeps its time and author while its text changes.
 */
package com.dorritra.chat;

/**
 * Un messaggio di una chat: orario, nick di chi lo ha scritto e testo
 */
public class Messaggio {

	private String orario;
	private String nick;
	private String messaggio;

	public Messaggio(String orario, String nick, String messaggio){
		this.orario = orario;
		this.nick = nick;
		this.messaggio = messaggio;
	}

	public String getOrario() {
		return orario;
	}

	public String getNick() {
		return nick;
	}

	public String getMessaggio() {
		return messaggio;
	}

	public void setMessaggio(String messaggio) {
		this.messaggio = messaggio;
	}
}
