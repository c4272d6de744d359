package com.dorritra.chat;

import static org.junit.Assert.*;

import org.junit.Test;

public class AvvioTest extends AppDiProva {

	@Test
	public void entraNelCanale() throws Exception {
		try (Altro altro = new Altro("altro1")) {
			altro.invia("JOIN #hot");
			avvia();
			altro.aspetta("JOIN");
			altro.aspetta(ma.getString(R.string.messaggio_entrata_canale));
			aspettaChe(() -> mostra("NOTIZIA"));
			System.out.println(lista());
		}
	}
}
