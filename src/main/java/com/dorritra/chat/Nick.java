/*
 * Keeps one chat's state: a capped message history, the nick shown for the other side, the user
 * name that identifies the chat, the unsent input text and an unread flag. Database keys its chat
 * map by userName, so setNick can rename a chat without losing it.
 */
package com.dorritra.chat;

import java.util.ArrayList;

/**
 * Classe nick che racchiude tutti i dati
 * per una chat privata
 */
public class Nick {

	private ArrayList<Messaggio> messaggi = new ArrayList<Messaggio>();
	
	private String nick = "";
	// identifica un certo user di una certa chat
	private String userName = "";
	private String testoInput = "";
	// identifica se c'è una notifica su quella chat
	private boolean isNew = false;
	
	/**
	 * Costruttore di default
	 */
	public Nick(){
	
	}
	
	/**
	 * Costuttore per costruire un oggetto con dei valori inziali di 
	 * default
	 *
	 * @param userName
	 * @param nick
	 */
	public Nick(String userName, String nick){
		this();
		this.nick = nick;
		this.userName = userName;
	}
	
	/**
	 * Get del nick
	 * 
	 * @return
	 */
	public String getNick() {
		return nick;
	}
	
	/**
	 * Set del nick
	 * 
	 * @param nick
	 */
	public void setNick(String nick) {
		this.nick = nick;
	}

	/**
	 * testo in fase di input
	 * @return
	 */
	public String getTestoInput() {
		return testoInput;
	}

	/**
	 * testo in fase di input
	 * @param testoPiccolo
	 */
	public void setTestoInput(String testoPiccolo) {
		this.testoInput = testoPiccolo;
	}

	/**
	 * aggiunge un messaggio ma posso tenere al massimo 100 messaggi
	 * converte i %C%B%I in stile html
	 * 
	 * @param msg
	 */
	public void aggiungiMessaggio(Messaggio msg){
		// At 100 messages the oldest is removed before adding, so the list never exceeds 100; e.g.
		// the 101st message drops the first.
		if(messaggi.size()>=100)
			messaggi.remove(0);
		
		// The Messaggio passed in is modified in place: its text is replaced with the HTML form.
		msg.setMessaggio(Colori.ricevutoConvertInHtml(msg.getMessaggio()));
		
		messaggi.add(msg);
	}
	
	public ArrayList<Messaggio> getMessaggi() {
		// The live list is returned, so an adapter built on it sees new messages.
		return messaggi;
	}

	/**
	 * Identificativo di quella chat
	 * 
	 * @return
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * Identificativo della chat.
	 * 
	 * @param userName
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	
}
