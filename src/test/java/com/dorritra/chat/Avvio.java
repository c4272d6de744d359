/*
 * Runs the app by hand. A daemon thread copies stdin lines into a queue and closes it with a
 * sentinel. Meanwhile the test thread idles the looper, prints each new list entry once, and sends
 * one queued line at a time, but only while no dialog is showing.
 */
package com.dorritra.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * L'avvio del README: lancia MainActivity come il launcher, puntata al server locale, e tiene
 * girare il looper principale. Ogni riga dello standard input va nel campo tpiccolo e parte con
 * binvio (quando nessun alert copre la home); ogni messaggio che la lista della home mostra viene
 * stampato quando appare. A fine input preme indietro e poi OK sull'alert di uscita.
 */
public class Avvio extends AppDiProva {

	/**
	 * new String makes a distinct object, so the identity checks against FINE never match a typed
	 * line that reads "fine input".
	 */
	private static final String FINE = new String("fine input");

	@Test
	public void apri() throws Exception {
		BlockingQueue<String> input = new LinkedBlockingQueue<String>();
		Thread lettore = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String riga; (riga = in.readLine()) != null; )
					input.add(riga);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Queued after the loop and also after a read error, so the main loop always ends.
			input.add(FINE);
		});
		lettore.setDaemon(true);
		lettore.start();

		app = Robolectric.buildActivity(MainActivity.class).setup();
		ma = app.get();
		// Entries are keyed by identity, so each Messaggio prints once however often the adapter
		// is scanned again, with Html.fromHtml turning its stored markup into text.
		Set<Messaggio> stampati = Collections.newSetFromMap(new IdentityHashMap<Messaggio, Boolean>());
		for (String riga = null; riga != FINE; ) {
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter lista = ((ListView) ma.findViewById(R.id.listView2)).getAdapter();
			for (int i = 0; lista != null && i < lista.getCount(); i++) {
				Messaggio m = (Messaggio) lista.getItem(i);
				if (stampati.add(m))
					System.out.println(m.getOrario() + " " + m.getNick() + ": " + Html.fromHtml(m.getMessaggio()));
			}
			Dialog alert = ShadowDialog.getLatestDialog();
			// While a dialog covers the home, input stays queued so no line lands in a hidden
			// field; the 50 ms poll or sleep keeps the loop from spinning.
			if (alert == null || !alert.isShowing()) {
				riga = input.poll(50, TimeUnit.MILLISECONDS);
				if (riga != null && riga != FINE) {
					((EditText) ma.findViewById(R.id.tpiccolo)).setText(riga);
					ma.findViewById(R.id.binvio).performClick();
				}
			} else {
				Thread.sleep(50);
			}
		}
		ma.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Uscita: " + ma.isFinishing());
	}
}
