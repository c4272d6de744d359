/*
 * Checks three kinds of start against the local server. In a normal join the test looks for the
 * wait dialog, the greeting, the unregistered-nick notice and the banner. With no network it looks
 * for the no_internet alert and a hidden banner until a Wi-Fi check. On a join refused by an
 * invite-only channel the app stays in state 2 and still leaves the server on destroy.
 */
package com.dorritra.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class AvvioTest extends AppDiProva {

	@Test
	public void entraInHotConAttesaENotificaChiusa() throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification posted before start must have been cancelled by the time the app has
		// joined.
		nm.notify(1, new Notification());
		try (Altro altro = new Altro("altro1")) {
			altro.invia("JOIN #hot");
			// 366 ends the NAMES reply, so altro is in #hot before the app joins and will see its
			// JOIN and greeting.
			altro.aspetta(" 366 ");
			avvia();
			// The first dialog shown is StartApp's ProgressDialog, which must close once the join
			// completes.
			assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
			aspettaChe(() -> !ShadowDialog.getShownDialogs().get(0).isShowing());
			assertTrue(altro.aspetta(" JOIN ").startsWith(":" + nick() + "!"));
			altro.aspetta("PRIVMSG #hot :" + ma.getString(R.string.messaggio_entrata_canale));
			aspettaChe(() -> mostra("NOTIZIA Nick " + nick() + " non registrato"));
			Spinner slistanick = (Spinner) ma.findViewById(R.id.slistanick);
			assertEquals(ma.getString(R.string.nome_canale), ((Nick) slistanick.getSelectedItem()).getNick());
			assertEquals(0, shadowOf(nm).size());
			View banner = ma.findViewById(R.id.ll_banner);
			assertEquals(View.VISIBLE, banner.getVisibility());
			// Banner height is 100 dp in pixels, rounded: at density 1.5, 150 + 0.5 = 150.5 is
			// cast to 150.
			assertEquals((int) (100 * ma.getResources().getDisplayMetrics().density + 0.5), banner.getLayoutParams().height);
		}
	}

	@Test
	public void senzaInternetAlertEBannerNascosto() {
		app = Robolectric.buildActivity(MainActivity.class);
		// The network is cut on the built but not yet set-up activity, so the check made at
		// creation already sees no connection.
		senzaInternet(app.get());
		ma = app.setup().get();
		db = Controller.getInstance().getDatabase();
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> ma.getString(R.string.no_internet).equals(shadowOf((AlertDialog) d).getMessage())));
		View banner = ma.findViewById(R.id.ll_banner);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertEquals(0, banner.getLayoutParams().height);
		aspettaChe(() -> db.isCollegato() == 1);
		// solo Wi-Fi, senza rete mobile: e' in linea
		ConnectivityManager cm = (ConnectivityManager) ma.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With mobile info null and Wi-Fi connected, opening the user list counts as online and
		// shows the banner again.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ma.findViewById(R.id.busers).performClick();
		assertEquals(R.layout.lista_utenti, ma.getContentView());
		assertEquals(View.VISIBLE, ma.findViewById(R.id.ll_banner).getVisibility());
	}

	@Test
	public void inEntrataRispondeDueNonMandaEdEsce() throws Exception {
		try (Altro altro = new Altro("altro1b")) {
			altro.invia("JOIN #hot");
			altro.aspetta(" 366 ");
			// +i makes #hot invite-only, so the app's JOIN is refused with "Cannot join channel".
			altro.invia("MODE #hot +i");
			altro.aspetta(" MODE ");
			app = Robolectric.buildActivity(MainActivity.class).setup();
			ma = app.get();
			db = Controller.getInstance().getDatabase();
			// il canale e' solo su invito: l'app resta in entrata
			aspettaChe(() -> mostra("ERRORE Cannot join channel"));
			assertEquals(2, db.isCollegato());
			scrivi("ciao");
			ma.findViewById(R.id.busers).performClick();
			assertEquals(ma.getString(R.string.titolo_lista_utenti) + " - 0", ma.getTitle().toString());
			String nick = nick();
			app.pause().stop().destroy();
			// Clearing the flag by hand ends StartApp's wait, since the join that would clear it
			// never comes.
			StartApp.setStart(false);
			aspettaChe(() -> !ShadowDialog.getShownDialogs().get(0).isShowing());
			// il server puo' ritardare i comandi di chi ne ha mandati tanti: chiedo finche' il nick se ne va
			String ison = "";
			// ISON lists the nick after " :" while it is still online, so an empty tail means the
			// app has left.
			for (int i = 0; i < 50 && !ison.endsWith(" :"); i++) {
				Thread.sleep(100);
				altro.invia("ISON " + nick);
				ison = altro.aspetta(" 303 ");
			}
			assertTrue(ison.endsWith(" :"));
		}
	}
}
