package com.dorritra.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class CanaleTest extends AppDiProva {

	@Test
	public void mandaNelCanaleConBottoneEInvio() throws Exception {
		try (Altro altro = new Altro("altro2")) {
			altro.invia("JOIN #hot");
			avvia();
			altro.aspetta(ma.getString(R.string.messaggio_entrata_canale));
			scrivi("ciao <tutti>");
			assertTrue(altro.aspetta("PRIVMSG #hot :ciao <tutti>").startsWith(":" + nick() + "!"));
			aspettaChe(() -> mostra(nick() + " ciao &lt;tutti&gt;"));
			EditText tpiccolo = (EditText) ma.findViewById(R.id.tpiccolo);
			assertEquals("", tpiccolo.getText().toString());
			scrivi("");
			tpiccolo.setText("con invio");
			tpiccolo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			assertTrue(altro.aspetta("PRIVMSG").endsWith("PRIVMSG #hot :con invio"));
			assertEquals("", tpiccolo.getText().toString());
		}
	}

	@Test
	public void riceveConCodiciSuonoENotifica() throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		try (Altro altro = new Altro("altro3")) {
			altro.invia("JOIN #hot");
			avvia();
			altro.aspetta(ma.getString(R.string.messaggio_entrata_canale));
			altro.invia("PRIVMSG #hot :\u0002forte\u0002 \u001Fsotto\u001F \u000304,08rosso\u0003");
			aspettaChe(() -> mostra("altro3 <strong>forte</strong> <u>sotto</u> <font color='#FF0000' style='background-color:#FFFF00;'>rosso</font>"));
			altro.invia("PRIVMSG #hot :\u00034rosso\u000303verde\u0003 fine\u0003");
			aspettaChe(() -> mostra("altro3 <font color='#FF0000'>rosso</font><font color='#008000'>verde</font> fine"));
			assertTrue(suonati.isEmpty());
			List<ShadowMediaPlayer> lettori = new CopyOnWriteArrayList<ShadowMediaPlayer>();
			ShadowMediaPlayer.setCreateListener((lettore, ombra) -> lettori.add(ombra));
			app.pause();
			altro.invia("PRIVMSG #hot :ciao " + nick());
			aspettaChe(() -> shadowOf(nm).getNotification(1) != null);
			assertEquals(suono("audio/bleep.mp3"), suonati.get(0));
			shadowOf(ma.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(ShadowMediaPlayer.State.END, lettori.get(0).getState());
			app.resume();
			assertNull(shadowOf(nm).getNotification(1));
		}
	}

	@Test
	public void notiziaErroreComandoECopia() throws Exception {
		avvia();
		scrivi("/raw PRIVMSG NickServ :REGISTER segreta");
		aspettaChe(() -> mostra("NOTIZIA Nick " + nick() + " registrato"));
		scrivi("/raw PRIVMSG nessuno :ciao");
		aspettaChe(() -> mostra("ERRORE No such nick or channel name"));
		ListView lv = (ListView) ma.findViewById(R.id.listView2);
		int ultimo = lv.getAdapter().getCount() - 1;
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, ultimo, ultimo);
		assertEquals("No such nick or channel name", ((EditText) ma.findViewById(R.id.tpiccolo)).getText().toString());
	}

	@Test
	public void rispondeAlPingERientraDopoConnessionePersa() throws Exception {
		avvia();
		// il server locale manda PING dopo 5 secondi di silenzio e chiude chi non risponde in altri 5
		Thread.sleep(12000);
		assertEquals(1, db.isCollegato());
		scrivi("/raw QUIT :via");
		aspettaChe(() -> mostra("ERRORE " + ma.getString(R.string.connection_lost)));
		assertEquals(0, db.isCollegato());
		aspettaChe(() -> db.isCollegato() == 1);
	}

	@Test
	public void tieneGliUltimi100Messaggi() {
		Nick canale = new Nick(Database.canale, "canale");
		for (int i = 0; i <= 100; i++)
			canale.aggiungiMessaggio(new Messaggio("", "altro", "m" + i));
		assertEquals(100, canale.getMessaggi().size());
		assertEquals("m1", canale.getMessaggi().get(0).getMessaggio());
	}
}
