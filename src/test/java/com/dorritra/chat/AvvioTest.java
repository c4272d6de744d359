package com.dorritra.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AvvioTest extends AppDiProva {

	@Test
	public void entraInHotConAttesaENotificaChiusa() throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1, new Notification());
		try (Altro altro = new Altro("altro1")) {
			altro.invia("JOIN #hot");
			altro.aspetta(" 366 ");
			avvia();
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
			assertEquals((int) (100 * ma.getResources().getDisplayMetrics().density + 0.5), banner.getLayoutParams().height);
		}
	}

	@Test
	public void senzaInternetAlertEBannerNascosto() {
		app = Robolectric.buildActivity(MainActivity.class);
		senzaInternet(app.get());
		ma = app.setup().get();
		db = Controller.getInstance().getDatabase();
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> ma.getString(R.string.no_internet).equals(shadowOf((AlertDialog) d).getMessage())));
		View banner = ma.findViewById(R.id.ll_banner);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertEquals(0, banner.getLayoutParams().height);
		aspettaChe(() -> db.isCollegato() == 1);
	}
}
