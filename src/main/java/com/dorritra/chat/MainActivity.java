/*
 * Hosts the app's single screen, hands itself to Controller at creation and records the layout
 * shown so the Back key can route by it. It also keeps a static pause flag that other code reads
 * through isPaused(). Controller.setInstance(this) must run before any getInstance() call made
 * here.
 */
package com.dorritra.chat;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends Activity {
	
	/**
	 * Indica l'ID del layout attualmente in esecuzione
	 */
	private int layoutAttuale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before Controller starts any networking, so sockets created later prefer IPv4.
		System.setProperty("java.net.preferIPv4Stack" , "true");
		System.setProperty("java.net.preferIPv6Addresses" , "false");
		
		setPaused(false);
		
		// inzializzo il controllore
		Controller con = Controller.setInstance(this);
		con.faiGraficaHome();
		con.chiudiNotifica();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Controller con = Controller.getInstance();
		
		switch (item.getItemId()) {
		case R.id.action_settings:
			con.faiGraficaSettings();
			break;

		default:
			break;
		}
		
		// Returns false even after handling settings, so the event also goes on to default
		// handling.
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		setPaused(false);
		
		Controller con = Controller.getInstance();
		con.chiudiNotifica();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    Controller con = Controller.getInstance();
	    
	    // per controllare il volume delle suonerie
	    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		boolean handled = true;
		// Volume keys always adjust the music stream and show the system volume UI.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		// Home is reported as handled but does nothing.
		case KeyEvent.KEYCODE_HOME:
			break;
		// Back is consumed on every layout, but only home (exit alert) and the user list or
		// settings (back to home) react to it.
		case KeyEvent.KEYCODE_BACK:
			if(this.getContentView()==R.layout.home){
				con.exitAlert();
			}else if((this.getContentView()==R.layout.lista_utenti || this.getContentView()==R.layout.settings)){
				con.faiGraficaHome();
			}
			break;
		default:
			handled = false;
			break;
		}
	    return handled;
	}
	
	
	@Override
	public void onPause(){
		super.onPause();
		setPaused(true);
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Controller con = Controller.getInstance();
		if (con!=null){
			con.exit();
			con.chiudiNotifica();
		}
	}
	
    @Override
    public void setContentView(int layoutResID) {
    	super.setContentView(layoutResID);
    	// Layout changes must go through this overload for getContentView() to stay accurate; the
    	// View-based overloads are not tracked.
    	layoutAttuale=layoutResID;
    }
    
    /**
     * 
     * @return int il valore identificativo del layout attualmente
     * mostrato a schermo
     */
    public int getContentView()
    {
    	return layoutAttuale;
    }
    
    /**
     * Static, so the flag is shared by every activity instance and outlives recreation; onCreate
     * and onResume clear it.
     */
    private static boolean isPaused = false;

	public static boolean isPaused() {
		return isPaused;
	}

	private static void setPaused(boolean isPaused) {
		MainActivity.isPaused = isPaused;
	}
}
