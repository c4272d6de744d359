/*
 * Every getter and setter goes straight to the private "settaggi" preferences file, with no cached
 * copy, so values survive restarts and each read sees the last commit. The file is reached through
 * Controller's main activity, so every call needs Controller to hold that activity.
 */
package com.dorritra.chat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Singleton delle impostazioni: nick, password, grassetto, sottolineato e colore (da 0 a 15).
 * Sono salvate nelle SharedPreferences dell'app, cosi' restano quando l'app riparte
 */
public class Settaggi {

	private static Settaggi instance = null;

	private Settaggi(){
	}

	public static Settaggi getInstance(){
		if (instance == null)
			instance = new Settaggi();
		return instance;
	}

	private SharedPreferences preferenze(){
		return Controller.getInstance().getMainActivity().getSharedPreferences("settaggi", Context.MODE_PRIVATE);
	}

	/**
	 * @return il nick salvato; la prima volta un nick da ospite (al massimo 9 caratteri)
	 */
	public String getNick() {
		// On the first read a guest nick is stored and committed at once, so later calls return
		// the same one: 100 + nextInt(900) gives 100 to 999, e.g. nextInt 523 gives "Ospite623".
		if (!preferenze().contains("nick"))
			preferenze().edit().putString("nick", "Ospite" + (100 + new Random().nextInt(900))).commit();
		return preferenze().getString("nick", "");
	}

	public String getPassword() {
		return preferenze().getString("password", "");
	}

	public void setCredenziali(String nick, String password) {
		// Nick and password go through one editor and one commit, so a reader sees both new values
		// or neither.
		preferenze().edit().putString("nick", nick).putString("password", password).commit();
	}

	public boolean isGrassetto() {
		return preferenze().getBoolean("grassetto", false);
	}

	public void setGrassetto(boolean grassetto) {
		preferenze().edit().putBoolean("grassetto", grassetto).commit();
	}

	public boolean isSottolineato() {
		return preferenze().getBoolean("sottolineato", false);
	}

	public void setSottolineato(boolean sottolineato) {
		preferenze().edit().putBoolean("sottolineato", sottolineato).commit();
	}

	public int getColore() {
		// The colour is 1 when none was saved; setColore stores whatever int it is given, with no
		// check against the 0 to 15 range.
		return preferenze().getInt("colore", 1);
	}

	public void setColore(int colore) {
		preferenze().edit().putInt("colore", colore).commit();
	}
}
