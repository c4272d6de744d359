/*
 * Runs a single deferred UI or sound action on its own thread: a caller picks the action with one
 * of the setter methods, which store an action code in tipo plus its data, then starts the thread,
 * and run dispatches on that code. The MainActivity is taken from the Controller singleton when
 * the object is built, so the Controller must already hold it. Spinner, screen and colour updates
 * are posted to the UI thread with runOnUiThread, while message list updates, sound playback and
 * whois alerts run straight from run. If no setter is called, tipo stays 0, no case matches, and
 * run does nothing.
 */
package com.dorritra.chat;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

public class AggiornaView extends Thread{

	private int tipo;
	private Nick nick;
	private HashMap<String,Nick> chatAperte;
	private String valore, raw;
	private MainActivity ma;
	
	public AggiornaView(){
		ma = Controller.getInstance().getMainActivity();
	}
	@Override
	public void run() {
		// Each case first checks that the home layout is on screen, because the views it looks up
		// exist only there.
		switch (tipo) {
		case 1:
			if(ma.getContentView() == R.layout.home){
				ListView lv = (ListView)ma.findViewById(R.id.listView2);
				MessaggiAdapter adapter = (MessaggiAdapter)lv.getAdapter();
				if( adapter == null  || lv.getAdapter() != nick.getMessaggi()){
					 // The adapter wraps a copy of the nick's message list, then scrolls to the
					 // last row when there is at least one.
					 adapter = new MessaggiAdapter(ma, R.layout.messaggio,new ArrayList<Messaggio>(nick.getMessaggi()));
					lv.setAdapter(adapter);
					if(adapter.getCount() >= 1)
						lv.setSelection(adapter.getCount()-1);
				}
				adapter.notifyDataSetChanged();
				// Scrolling follows only if the last visible row was the second-to-last message,
				// meaning the user was at the bottom before the new one arrived. With 10 messages
				// and row 8 visible, it jumps to row 9; if the user scrolled up, the position is
				// kept.
				if (adapter.getCount() >= 2
						&& lv.getItemAtPosition(
								lv.getLastVisiblePosition()) == adapter
								.getItem(adapter.getCount()-2)) {
					lv.setSelection(adapter.getCount()-1);
				}
			}
			break;
		case 2:
			if(ma.getContentView() == R.layout.home){
				ma.runOnUiThread(new Runnable() {
					public void run() {
						Controller con = Controller.getInstance();
						Spinner slistanick = (Spinner) ma.findViewById(R.id.slistanick);
						ArrayList<Nick> nicks = new ArrayList<Nick>(chatAperte.values());
						Nick nickCanale = chatAperte.get(Database.canale);
						// The channel's nick is removed and re-added at index 0, so it is always
						// first and never listed twice.
						nicks.remove(nickCanale);
						nicks.add(0,nickCanale); // inserisco il canale in testa
						ChatAperteAdapter adapter = new ChatAperteAdapter(ma,android.R.layout.simple_spinner_item,  nicks);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						slistanick.setAdapter(adapter);
						slistanick.setBackgroundDrawable(ma.getResources().getDrawable(android.R.drawable.btn_dropdown));
						slistanick.setSelection(adapter.getPosition(con.getDatabase().getNickAperto()), true);
						
						slistanick.setOnTouchListener(new View.OnTouchListener() {
							   public boolean onTouch(View v, MotionEvent event) {
							       // Open chats are refreshed when the finger lifts, and returning
							       // false lets the spinner still open its list.
							       if ( event.getAction() == MotionEvent.ACTION_UP ) {
							          Controller con = Controller.getInstance();
							          con.aggiornaChatAperte();
							       }
							       return false;
							   }
							});
						
						slistanick.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
							@Override
							public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
								// Choosing an entry makes it the open nick, clears its new flag
								// and reloads its messages.
								Nick nick = ((Nick)parent.getSelectedItem());
								con.getDatabase().setNickAperto(nick);
								nick.setNew(false);
								con.aggiornaMessaggi(nick);
							}
	
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}
				});
			}
			break;
		case 3:
			ma.runOnUiThread(new Runnable() {
				public void run() {Controller.getInstance().faiGraficaHome();}
			});
			break;
		case 4:
			if(ma.getContentView() == R.layout.home){
				ma.runOnUiThread(new Runnable() {
					public void run() {
						Spinner slistanick = (Spinner) ma.findViewById(R.id.slistanick);
						// This is the same green the drop-down uses for nicks flagged new.
						slistanick.setBackgroundColor(Color.parseColor("#dcfecb"));
					}
				});
			}
			break;
		case 5:{
		    try {
		    	Controller con = Controller.getInstance();
				
				// A notification is raised only while the activity is paused.
				if (MainActivity.isPaused())
					con.notifica();
				
		    	AssetFileDescriptor file = ma.getAssets().openFd(valore);
		        MediaPlayer mp = new MediaPlayer();
		        mp.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
		        // Closing the asset descriptor right after setDataSource is allowed, because the
		        // player keeps its own reference.
		        file.close();
		        // finito il suono il player si libera
		        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		        	public void onCompletion(MediaPlayer player) {
		        		// The player is released when playback ends, since no other reference to
		        		// it is kept.
		        		player.release();
		        	}
		        });
		        mp.prepare();
		        mp.start();
		    } catch (Exception e) {
		    	Log.e("Carlo", e.getMessage());
		    }
		}
			break;
		case 6:{
			Controller con = Controller.getInstance();
			con.inviaAlert(valore, raw);
		}
			break;
		}
		
	}
	
	public void aggiornaMessaggi(Nick nick){
		this.tipo = 1;
		this.nick  = nick;
	}
	
	public void aggiornaChatAperte(HashMap<String, Nick> chatAperte){
		this.tipo = 2;
		this.chatAperte = chatAperte;
	}
	
	public void faiGraficaHome(){
		this.tipo = 3;
	}
	
	public void rendiVerdeSpinner(){
		this.tipo = 4;
	}
	
	public void generaBleep(){
		this.tipo = 5;
		valore = "audio/bleep.mp3";
	}
	
	/**
	 * Shares action code 5 with generaBleep and differs only in the asset path stored in valore.
	 */
	public void generaCucu(){
		this.tipo = 5;
		valore = "audio/cucu.mp3";
	}
	
	public void generaAlertWhois(String nick, String raw){
		this.tipo = 6;
		// valore is reused here to hold the nick for inviaAlert.
		valore = nick;
		this.raw = raw;
	}
}
