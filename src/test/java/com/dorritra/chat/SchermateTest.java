package com.dorritra.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SchermateTest extends AppDiProva {

	private void tasto(int codice) {
		ma.onKeyDown(codice, new KeyEvent(KeyEvent.ACTION_DOWN, codice));
		shadowOf(ma.getMainLooper()).idle();
	}

	@Test
	public void listaUtentiOrdinataConModiESenzaInternet() throws Exception {
		try (Altro bruno = new Altro("bruno8"); Altro carla = new Altro("carla8"); Altro dario = new Altro("dario8")) {
			bruno.invia("JOIN #hot");
			assertTrue(bruno.aspetta(" 353 ").endsWith(":@bruno8"));
			carla.invia("JOIN #hot");
			dario.invia("JOIN #hot");
			dario.aspetta(" 366 ");
			bruno.invia("MODE #hot +hv carla8 dario8");
			dario.aspetta(" MODE ");
			avvia();
			ma.findViewById(R.id.busers).performClick();
			assertEquals(R.layout.lista_utenti, ma.getContentView());
			assertEquals(ma.getString(R.string.titolo_lista_utenti) + " - 4", ma.getTitle().toString());
			ListView lvusers = (ListView) ma.findViewById(R.id.lvusers);
			List<String> utenti = new ArrayList<String>();
			for (int i = 0; i < lvusers.getCount(); i++)
				utenti.add(lvusers.getItemAtPosition(i).toString());
			assertEquals(List.of("%carla8", "+dario8", "@bruno8"), utenti);
			assertEquals(View.VISIBLE, ma.findViewById(R.id.ll_banner).getVisibility());
			tasto(KeyEvent.KEYCODE_BACK);
			assertEquals(R.layout.home, ma.getContentView());
			senzaInternet(ma);
			ma.findViewById(R.id.busers).performClick();
			assertEquals(R.layout.home, ma.getContentView());
			assertEquals(ma.getString(R.string.no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
	}

	@Test
	public void impostazioniSalvateInviateEMantenute() throws Exception {
		try (Altro altro = new Altro("altro10")) {
			altro.invia("JOIN #hot");
			avvia();
			String vecchio = nick();
			shadowOf(ma).clickMenuItem(R.id.action_settings);
			assertEquals(R.layout.settings, ma.getContentView());
			tasto(KeyEvent.KEYCODE_BACK);
			ma.findViewById(R.id.impostazioni).performClick();
			assertEquals(vecchio, ((EditText) ma.findViewById(R.id.user)).getText().toString());
			RadioButton nero = (RadioButton) ma.findViewById(R.id.radio1);
			RadioButton rosso = (RadioButton) ma.findViewById(R.id.radio4);
			assertTrue(nero.isChecked());
			rosso.setChecked(true);
			assertFalse(nero.isChecked());
			((EditText) ma.findViewById(R.id.user)).setText("Nuovo10");
			((EditText) ma.findViewById(R.id.pwd)).setText("segreta");
			((CheckBox) ma.findViewById(R.id.cgrassetto)).setChecked(true);
			ma.findViewById(R.id.bsalva).performClick();
			assertEquals(R.layout.home, ma.getContentView());
			aspettaChe(() -> mostra(vecchio + " " + ma.getString(R.string.change_nick) + " Nuovo10"));
			aspettaChe(() -> mostra("NOTIZIA Nick Nuovo10 non registrato"));
			scrivi("stile");
			assertTrue(altro.aspetta("PRIVMSG #hot :\u000304\u0002stile\u0002\u0003").startsWith(":Nuovo10!"));
			app.pause().stop().destroy();
			altro.aspetta("Saluti");
			app = Robolectric.buildActivity(MainActivity.class).setup();
			ma = app.get();
			assertTrue(altro.aspetta(" JOIN ").startsWith(":Nuovo10!"));
			ma.findViewById(R.id.impostazioni).performClick();
			assertEquals("segreta", ((EditText) ma.findViewById(R.id.pwd)).getText().toString());
			assertTrue(((CheckBox) ma.findViewById(R.id.cgrassetto)).isChecked());
			assertTrue(((RadioButton) ma.findViewById(R.id.radio4)).isChecked());
			db = Controller.getInstance().getDatabase();
			aspettaChe(() -> db.isCollegato() == 1);
		}
	}

	@Test
	public void tastiUscitaEDistruzione() throws Exception {
		try (Altro altro = new Altro("altro13")) {
			altro.invia("JOIN #hot");
			avvia();
			AudioManager audio = (AudioManager) ma.getSystemService(Context.AUDIO_SERVICE);
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
			int volume = 5;
			tasto(KeyEvent.KEYCODE_VOLUME_DOWN);
			assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			tasto(KeyEvent.KEYCODE_VOLUME_UP);
			assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			tasto(KeyEvent.KEYCODE_BACK);
			AlertDialog uscita = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(ma.getString(R.string.exit_alert), shadowOf(uscita).getMessage());
			uscita.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(ma.getMainLooper()).idle();
			assertFalse(ma.isFinishing());
			tasto(KeyEvent.KEYCODE_BACK);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(ma.getMainLooper()).idle();
			assertTrue(ma.isFinishing());
			assertTrue(altro.aspetta(" QUIT ").contains("Saluti"));

			avvia();
			Controller.getInstance().notifica();
			app.pause().stop().destroy();
			assertTrue(altro.aspetta(" QUIT ").contains("Saluti"));
			assertEquals(0, shadowOf((NotificationManager) ma.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		}
	}
}
