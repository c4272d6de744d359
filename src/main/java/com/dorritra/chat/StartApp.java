/*
 * Shows a progress dialog from the UI thread, then polls the shared static flag every 100 ms on
 * this thread and dismisses the dialog once another thread clears the flag.
 */
package com.dorritra.chat;

import android.app.ProgressDialog;

/**
 * Thread che mostra l'alert di attesa mentre l'app entra nel canale.
 * Il flag si alza quando viene creato, prima che la connessione possa completarsi,
 * e l'alert si chiude quando JOIN_COMPLETE lo abbassa
 * @see Controller#avviaAlertDiAttesa()
 */
public class StartApp extends Thread {

	/**
	 * Volatile so the polling loop sees a write made by another thread.
	 */
	private static volatile boolean start = false;

	private ProgressDialog attesa;

	public StartApp(){
		setStart(true);
	}

	@Override
	public void run() {
		final MainActivity ma = Controller.getInstance().getMainActivity();
		ma.runOnUiThread(new Runnable() {
			public void run() {
				attesa = ProgressDialog.show(ma, ma.getString(R.string.app_name), "Attendere, entro nel canale...");
			}
		});
		try {
			while (isStart())
				sleep(100);
		} catch (InterruptedException e) {
			// An interrupt ends the thread without dismissing the dialog.
			return;
		}
		ma.runOnUiThread(new Runnable() {
			public void run() {
				attesa.dismiss();
			}
		});
	}

	public static boolean isStart() {
		return start;
	}

	public static void setStart(boolean start) {
		StartApp.start = start;
	}
}
