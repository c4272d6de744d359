/*
 * Base for the Robolectric tests. avvia starts MainActivity as the launcher would and keeps idling
 * the main looper until the database reports state 1, and aspettaChe idles it the same way so work
 * posted by network threads runs. Helpers type into tpiccolo and press binvio, or read back nick
 * and text from the home list. After every test the activity is torn down, and a helper client
 * polls #hot until it is alone there.
 */
package com.dorritra.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * Avvia MainActivity come farebbe il launcher, la fa entrare in #hot sul server locale
 * e la chiude alla fine di ogni test
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDiProva {

	ActivityController<MainActivity> app;
	MainActivity ma;
	Database db;

	/** I suoni suonati dall'app, ognuno come il suo asset: per posizione nell'apk */
	final List<DataSource> suonati = new CopyOnWriteArrayList<DataSource>();

	/**
	 * The descriptor transform set in avvia records each played asset as its start offset in the
	 * apk, so the string built here equals the matching entry of suonati.
	 */
	DataSource suono(String asset) throws IOException {
		return DataSource.toDataSource(String.valueOf(ma.getAssets().openFd(asset).getStartOffset()));
	}

	void avvia() {
		// Both hooks go in before the activity is built, so sounds played during start-up are
		// recorded too.
		DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
		ShadowMediaPlayer.setMediaInfoProvider(sorgente -> {
			suonati.add(sorgente);
			return new ShadowMediaPlayer.MediaInfo();
		});
		app = Robolectric.buildActivity(MainActivity.class).setup();
		ma = app.get();
		db = Controller.getInstance().getDatabase();
		// The tests treat 1 as joined; others see 2 while the join is refused and 0 after the
		// connection is lost.
		aspettaChe(() -> db.isCollegato() == 1);
	}

	/** Stacca rete mobile e Wi-Fi del contesto dato */
	static void senzaInternet(Context contesto) {
		ConnectivityManager cm = (ConnectivityManager) contesto.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int tipo : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
			shadowOf(cm).setNetworkInfo(tipo, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, tipo, 0, false, NetworkInfo.State.DISCONNECTED));
	}

	String nick() {
		return Settaggi.getInstance().getNick();
	}

	/** Fa girare il looper principale finche' la condizione e' vera, al massimo 20 secondi */
	static void aspettaChe(BooleanSupplier condizione) {
		long fine = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling first lets queued UI work run before the condition is tested; the 20 ms sleep
			// gives background threads time.
			shadowOf(Looper.getMainLooper()).idle();
			if (condizione.getAsBoolean())
				return;
			if (System.currentTimeMillis() > fine)
				throw new AssertionError("condizione mai vera");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	void scrivi(String testo) {
		((EditText) ma.findViewById(R.id.tpiccolo)).setText(testo);
		ma.findViewById(R.id.binvio).performClick();
	}

	/** I messaggi mostrati nella lista della home, uno per riga: nick e testo */
	String lista() {
		ListView lv = (ListView) ma.findViewById(R.id.listView2);
		StringBuilder righe = new StringBuilder();
		// The null checks return an empty string when the home list or its adapter is absent, e.g.
		// on the user list screen.
		for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Messaggio m = (Messaggio) lv.getAdapter().getItem(i);
			righe.append(m.getNick()).append(' ').append(m.getMessaggio()).append('\n');
		}
		return righe.toString();
	}

	boolean mostra(String testo) {
		return lista().contains(testo);
	}

	/** Il server puo' ritardare il QUIT di chi ha mandato tanti comandi: aspetto che #hot sia vuoto per il test dopo */
	@After
	public void chiudi() throws Exception {
		if (Controller.getInstance() != null)
			app.pause().stop().destroy();
		try (Altro controllo = new Altro("controllo")) {
			for (int i = 0; i < 50; i++) {
				controllo.invia("JOIN #hot");
				// The 353 names reply ends with ":@controllo" only when controllo is alone and got
				// operator as the first to join; otherwise it leaves and retries, up to 50 times.
				if (controllo.aspetta(" 353 ").endsWith(":@controllo"))
					return;
				controllo.invia("PART #hot");
				Thread.sleep(100);
			}
			throw new AssertionError("#hot non si svuota");
		}
	}
}
