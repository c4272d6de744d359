/*
 * Tests private chats with a helper client. apriPrivata has the helper message the app, waits for
 * the spinner's #dcfecb background and the cucu sound, then opens the spinner and selects the new
 * entry, which must stop being new once shown. The tests then reply, close the private chat but
 * not the channel, follow JOIN, NICK, PART and QUIT into both chats, and open a chat or a WHOIS
 * alert from the user list.
 */
package com.dorritra.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PrivatoTest extends AppDiProva {

	/** Un messaggio privato di altro apre la sua chat; tocco lo spinner e la scelgo */
	private Nick apriPrivata(Altro altro) throws Exception {
		altro.invia("PRIVMSG " + nick() + " :ciao privato");
		Spinner slistanick = (Spinner) ma.findViewById(R.id.slistanick);
		// Polled because the message arrives on a network thread; the same colour must mark the
		// new entry in the dropdown.
		aspettaChe(() -> slistanick.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) slistanick.getBackground()).getColor() == Color.parseColor("#dcfecb"));
		// suonati is a fresh list in each test instance, so index 0 is the first sound played, the
		// one for this message.
		assertEquals(suono("audio/cucu.mp3"), suonati.get(0));
		slistanick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// After the touch the spinner lists two entries: the channel and the new private chat.
		aspettaChe(() -> slistanick.getCount() == 2);
		Nick privata = (Nick) slistanick.getItemAtPosition(1);
		assertEquals(altro.nick, privata.getNick());
		assertTrue(privata.isNew());
		assertEquals(Color.parseColor("#dcfecb"), ((ColorDrawable) slistanick.getAdapter().getDropDownView(1, null, slistanick).getBackground()).getColor());
		slistanick.setSelection(1);
		aspettaChe(() -> mostra(altro.nick + " ciao privato"));
		assertFalse(privata.isNew());
		return privata;
	}

	@Test
	public void chatPrivataApertaSceltaERisposta() throws Exception {
		try (Altro altro = new Altro("altro4")) {
			avvia();
			Nick privata = apriPrivata(altro);
			scrivi("risposta");
			altro.aspetta("PRIVMSG altro4 :risposta");
			aspettaChe(() -> mostra(nick() + " risposta"));
			altro.invia("PRIVMSG " + nick() + " :ancora");
			aspettaChe(() -> mostra("altro4 ancora"));
			assertEquals(2, db.getChatAperte().size());
			// Open chats are keyed by the user name the server reports, "~altro4", not by nick,
			// and the same Nick object is kept for later messages.
			assertSame(privata, db.getChatAperte().get("~altro4"));
		}
	}

	@Test
	public void chiudeLaPrivataMaNonIlCanale() throws Exception {
		try (Altro altro = new Altro("altro5")) {
			avvia();
			apriPrivata(altro);
			ma.findViewById(R.id.bclose).performClick();
			Spinner slistanick = (Spinner) ma.findViewById(R.id.slistanick);
			// The first bclose closes the private chat and goes back to the channel with its
			// notice line; a second press on the channel leaves it open.
			aspettaChe(() -> slistanick.getCount() == 1 && mostra("NOTIZIA"));
			assertFalse(mostra("ciao privato"));
			ma.findViewById(R.id.bclose).performClick();
			shadowOf(ma.getMainLooper()).idle();
			assertEquals(1, db.getChatAperte().size());
			assertSame(db.getChatAperte().get(Database.canale), db.getNickAperto());
		}
	}

	@Test
	public void entraCambiaEsceNelCanaleENellaPrivata() throws Exception {
		try (Altro altro = new Altro("altro6")) {
			avvia();
			Nick privata = apriPrivata(altro);
			ma.findViewById(R.id.bclose).performClick();
			// The closed private chat is put back by hand so that channel events can be seen
			// landing in it too.
			db.getChatAperte().put("~altro6", privata);
			altro.invia("JOIN #hot");
			aspettaChe(() -> mostra("altro6 " + ma.getString(R.string.join_nick)));
			altro.invia("NICK altro6b");
			aspettaChe(() -> mostra("altro6 " + ma.getString(R.string.change_nick) + " altro6b"));
			assertEquals("altro6b", privata.getNick());
			altro.invia("PART #hot");
			aspettaChe(() -> mostra("altro6b " + ma.getString(R.string.part_nick)));
			altro.invia("JOIN #hot");
			// After PART altro is no longer in #hot, so it joins again for its QUIT to show there.
			altro.invia("QUIT :ciao");
			aspettaChe(() -> mostra("altro6b " + ma.getString(R.string.quit_nick)));
			List<Messaggio> privati = privata.getMessaggi();
			// Index 0 holds "ciao privato"; JOINs are not copied into the private chat, so NICK,
			// PART and QUIT sit at 1 to 3.
			assertEquals(ma.getString(R.string.change_nick) + " altro6b", privati.get(1).getMessaggio());
			assertEquals(ma.getString(R.string.part_nick), privati.get(2).getMessaggio());
			assertEquals(ma.getString(R.string.quit_nick), privati.get(3).getMessaggio());
			scrivi("/raw NICK Proprio6");
			aspettaChe(() -> mostra(" " + ma.getString(R.string.change_nick) + " Proprio6"));
			assertEquals(List.of(), db.getNicks());
		}
	}

	@Test
	public void whoApreLaPrivataWhoisMostraAlert() throws Exception {
		try (Altro altro = new Altro("altro9")) {
			altro.invia("JOIN #hot");
			avvia();
			ma.findViewById(R.id.busers).performClick();
			ListView lvusers = (ListView) ma.findViewById(R.id.lvusers);
			int posizione = 0;
			// Entries carry mode prefixes, so the helper is found by how its text ends.
			while (!lvusers.getItemAtPosition(posizione).toString().endsWith("altro9"))
				posizione++;
			lvusers.performItemClick(null, posizione, posizione);
			aspettaChe(() -> ma.getContentView() == R.layout.home && "altro9".equals(db.getNickAperto().getNick()));
			assertEquals("~altro9", db.getNickAperto().getUserName());
			ma.findViewById(R.id.busers).performClick();
			lvusers = (ListView) ma.findViewById(R.id.lvusers);
			lvusers.getOnItemLongClickListener().onItemLongClick(lvusers, null, posizione, posizione);
			aspettaChe(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "altro9".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
			// The long-click alert is titled with the nick, and its text holds the raw 311 WHOIS
			// reply.
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(" 311 "));
		}
	}
}
