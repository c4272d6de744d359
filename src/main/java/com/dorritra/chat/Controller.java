package com.dorritra.chat;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * Rappresenta il controller del Model View Controller(MVC)  
 * In sostanza si occupa di toglere/aggiungere view alla MainActivity (Ma) 
 * @see MainActivity
 *
 */
public class Controller {
	
	/**
	 * L'attributo che rappresenta la MainActivity
	 * @see MainActivity
	 */
	private MainActivity	ma;
	
	/**
	 * L'attributo che rappresenta il database
	 * @see Database
	 */
	private Database 		db;
	
	/**
	 * Il singleton del controller
	 */
	private static Controller instance=null;
	

	/**
	 * Contrusttore del Controller a cui si ha accesso solo con setInstance per rispettare il
	 * pattern del singleton
	 * 
	 * @see Controller#setInstance(MainActivity)
	 */
	private Controller(){
		
	}

	/**
	 * Ha solo l'immediato scopo di dire all'utente di aspettare
	 * @see StartApp
	 */
	public void avviaAlertDiAttesa() {
		Log.d("Dario","start: avviaAlertDiAttesa()");
		StartApp sapp = new StartApp();	
		sapp.start();
		Log.d("Dario","start: avviaAlertDiAttesa()");
	}

	/**
	 * Prepara un oggetto AggiornaView che fa la grafica della home
	 * e lo esegue sul thread della UI
	 * @see AggiornaView
	 */
	public void faiGraficaHomeAggiornaView() {
		
		// AggiornaView is run through runOnUiThread, so this method can be called from threads
		// other than the UI thread.
		AggiornaView att = new AggiornaView();
		att.faiGraficaHome();
		ma.runOnUiThread(att);
		
	}

	
	/**
	 * Mette il layout della home e ne definisce tutti i listener
	 */
	public void faiGraficaHome(){
		Log.d("Dario","start: faiGraficaHome()");
		ma.setContentView(R.layout.home);
		ma.setTitle(ma.getString(R.string.app_name));
		if(!isConnessioneInternet()) 
			inviaAlert("Attenzione !!!",ma.getString(R.string.no_internet) );
		
		// These run after the home layout is set, because both only update the view when
		// getContentView() reports the home layout.
		aggiornaChatAperte();
		
		aggiornaMessaggi(db.getNickAperto());
		
		final EditText tpiccolo=(EditText) ma.findViewById(R.id.tpiccolo);
		
		// bottone sopra (x) chiudi
		ImageButton bclose =(ImageButton) ma.findViewById(R.id.bclose);
		bclose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				db.chiudiNick();
			}
		});
		
		//bottone sopra (!) info/settings
		ImageButton impostazioni =(ImageButton) ma.findViewById(R.id.impostazioni);
		impostazioni.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				faiGraficaSettings();
			}
		});
		
		//bottone a destra di campo testo  invia messaggio
		ImageButton binvio =(ImageButton) ma.findViewById(R.id.binvio);
		binvio.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
	               db.inviaMessaggio(tpiccolo.getText().toString());
	               tpiccolo.setText("");
			}
		});
		
		//bottone a sinistra del campo testo utenti
		ImageButton busers =(ImageButton) ma.findViewById(R.id.busers);
		busers.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				faiGraficaListUtenti();
			}
		});


		// qundo si preme invio con il campo testo in focus
		tpiccolo.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        if (event.getAction() == KeyEvent.ACTION_DOWN &&
		            keyCode == KeyEvent.KEYCODE_ENTER) {
		            db.inviaMessaggio(tpiccolo.getText().toString());
		            tpiccolo.setText("");
		        }
		        // Returning false leaves the key event unconsumed, so the EditText still handles
		        // it after the message is sent.
		        return false;
		    }
		});
		
		// bindo l'eventuale tocco lungo di un messaggio al fatto di mettere tale messaggio
		// nel campo di testo per editarlo a piacere e poi inviarlo eventualmente
		final ListView lv=(ListView)ma.findViewById(R.id.listView2);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The message list adapter must hold Messaggio items; a long tap copies the text
				// into the input field so it can be edited and sent again.
				Messaggio m=(Messaggio)parent.getAdapter().getItem(position);
				tpiccolo.setText(m.getMessaggio());

				return false;
			}
		});
		riempiBanner();
		Log.d("Dario","stop: faiGraficaHome()");
	}


	/**
	 * Mette il layout della lista utenti e di~fimisce i sui listener
	 */
	public void faiGraficaListUtenti(){
		Log.d("Dario","start: faiGraficaListUtenti()");
		// When offline only the alert is shown and the current layout stays in place.
		if(!isConnessioneInternet()) 
			inviaAlert("Attenzione !!!",ma.getString(R.string.no_internet) );
		else{
			ma.setContentView(R.layout.lista_utenti);
			// The title shows the number of nicks, e.g. "Utenti - 42".
			ma.setTitle(ma.getString(R.string.titolo_lista_utenti)+" - "+db.getSizeNicks());
			final ListView lvusers=(ListView) ma.findViewById(R.id.lvusers);
			List<String> users=db.getNicks();
			ArrayAdapter<String> adapter;
			adapter = new ArrayAdapter<String>(ma, android.R.layout.simple_list_item_1, users);
			lvusers.setAdapter(adapter);
			
			lvusers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A short tap asks for "who" on the tapped nick and a long tap asks for
					// "whois"; the nick is the item text of the adapter.
					db.richiestaWho(parent.getAdapter().getItem(position).toString());
				}
			});

			
			lvusers.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					db.richiestaWhois(parent.getAdapter().getItem(position).toString());
					return true;
				}
			});
			
			
			riempiBanner();
			Log.d("Dario","stop: faiGraficaListUtenti()");
		}
	}


	/**
	 * Mette il layout della finestra delle impostazioni e ne definisce tutti i listener
	 */
	public void faiGraficaSettings(){
		Log.d("Dario","start: faiGraficaSettings()");
		ma.setContentView(R.layout.settings);
		ma.setTitle(ma.getString(R.string.titolo_settaggi));
		final EditText user=(EditText) ma.findViewById(R.id.user);
		final EditText pwd=(EditText) ma.findViewById(R.id.pwd);
		final Settaggi settaggi=Settaggi.getInstance();
		user.setText(settaggi.getNick());
		pwd.setText(settaggi.getPassword());
		final CheckBox cgrassetto  =(CheckBox) ma.findViewById(R.id.cgrassetto);
		final CheckBox csottolineato=(CheckBox) ma.findViewById(R.id.csottolineato);
		if(settaggi.isGrassetto()) cgrassetto.setChecked(true);
		if(settaggi.isSottolineato()) csottolineato.setChecked(true);
		
		// The settings layout must contain ids radio0 to radio15, since every one is looked up and
		// used without a null check.
		final RadioButton[] radios = new RadioButton[16];
		for(int i=0;i<16;i++){
			radios[i] = (RadioButton) ma.findViewById(ma.getResources().getIdentifier("radio"+i,"id",ma.getPackageName()));
		}
		
		Button bsalva=(Button) ma.findViewById(R.id.bsalva);
		bsalva.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				settaggi.setCredenziali(user.getText().toString(), pwd.getText().toString());
				settaggi.setGrassetto(cgrassetto.isChecked());
				settaggi.setSottolineato(csottolineato.isChecked());
				// The first checked button gives the saved colour index (0 to 15); if none is
				// checked, the colour is left unchanged.
				for(int i=0;i<16;i++){
					if (radios[i].isChecked()){
						settaggi.setColore(i);
						break;
					}
				}
				db.aggiornaUserPwdNelProfile();
				// Settings are stored and pushed to the profile before the home is rebuilt
				// directly on the UI thread.
				faiGraficaHome();
			}
		});
		
		
		
		// getColore() must be between 0 and 15, otherwise no radio id is found and setChecked
		// fails.
		RadioButton bprova = (RadioButton) ma.findViewById(ma.getResources().getIdentifier("radio"+settaggi.getColore(),"id",ma.getPackageName()));
		bprova.setChecked(true);
		
		// sono per far si che un radio button non sia objettivamete checkato insieme ad un'altro
		for(RadioButton rx:radios)
		    rx.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
		    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    		if (isChecked){
		    			for(int j=0;j<16;j++){
		    				if (radios[j].getId() != buttonView.getId()){
		    					if (radios[j].isChecked()){
		    						radios[j].setChecked(false);
		    					}
		    				}
		    			}
		    		}

		    	}
		    });
		riempiBanner();
		Log.d("Dario","stop: faiGraficaSettings()");
	}


	/**
	 *Fa aggiornare i messaggi avendo cura di scatenare i vari eventi
	 *Se la view corrente non e' la home oppure il nick di tale messagio non e' aperto nella home
	 *gli mette il verde
	 * @param nick il nick a cui e' associato il messaggio
	 * @see AggiornaView
	 */
	public void aggiornaMessaggi(Nick nick){
		// Nicks are compared by reference with the open nick. The list is refreshed only when the
		// home layout is shown and this is the open chat; otherwise the spinner turns green to
		// signal unread messages, except for the "#hot" chat.
		if ((ma.getContentView() == R.layout.home) && (nick == db.getNickAperto())){
			AggiornaView att = new AggiornaView();
			att.aggiornaMessaggi(nick);
			ma.runOnUiThread(att);
		} else {
			if(nick!=db.getChatAperte().get(Database.canale)){
				AggiornaView att = new AggiornaView();
				att.rendiVerdeSpinner();
				ma.runOnUiThread(att);
			}
		}

	}
	
	/**
	 * Aggiorna la lista delle chat aperte;
	 */
	public void aggiornaChatAperte(){
		// Nothing is done outside the home layout; faiGraficaHome() calls this again when the home
		// is rebuilt.
		if (ma.getContentView() == R.layout.home) {
			AggiornaView att = new AggiornaView();
			att.aggiornaChatAperte(db.getChatAperte());
			ma.runOnUiThread(att);
		}
	}

	/**
	 * Per rispettare il singleton
	 * @return il singleton
	 */
	public static Controller getInstance(){
		return instance;
	}


	
	/**
	 * Mette il singleton nella variabile istanza, setta la MainActivity nel singleton 
	 * e crea la connessione al database
	 * @param activity
	 * @return l'istanza singleton del Controller settata a dovere
	 * @see Database#collegati()
	 */
	public  static Controller setInstance(MainActivity activity){
		// The controller outlives a single activity: the Database is created and connected only on
		// the first call (or the first after exit()), while later calls keep that connection and
		// only swap in the new MainActivity.
		Log.d("Dario","start: setInstance(MainActivity activity)");
		if (instance==null){
			Log.d("Dario","Creazione Istanza del Controller");
			instance = new Controller();
			instance.ma=activity;
			instance.db=new Database();
			instance.avviaAlertDiAttesa();
			instance.db.collegati();

		} 
		instance.ma=activity;
		Log.d("Dario","stop: setInstance(MainActivity activity)");
		return instance;
	}
	
	
	   /**
	    * Aggiunge o toglie il banner pubblicitario
	    */
	    public void riempiBanner(){
	        Log.d("Dario","start: riempiBanner()");
	        // Look up the AdView as a resource and load a request.
	        AdView mAdView = (AdView) ma.findViewById(R.id.ll_banner);
	        mAdView.setFocusableInTouchMode(true);
	        mAdView.requestFocus();
	        if (!isConnessioneInternet()){
	        	// Offline, the banner is hidden and collapsed to height 0 so it takes no space,
	        	// and no ad is requested.
	        	mAdView.setVisibility(View.INVISIBLE);
	        	mAdView.getLayoutParams().height = 0;
	        	
	        }
	        else{
	        	// The banner is 100 dp tall, converted to pixels and rounded by adding 0.5 before
	        	// truncation; density 1.5 gives 150 px, density 2.625 gives 263 px.
	        	final float scale = ma.getResources().getDisplayMetrics().density;	
	        	mAdView.getLayoutParams().height = (int) (100 * scale + 0.5);
	        	mAdView.setVisibility(View.VISIBLE);
	        	AdRequest adRequest = new AdRequest.Builder().build();
	        	mAdView.loadAd(adRequest);
	        	Log.d("Dario","stop: riempiBanner()");
	        }
	    }

	
	/**
	 * Verifica se il telefono e' conesso ad Internet
	 * @return true se il telefono e' connesso ad Internet
	 */
	public boolean isConnessioneInternet(){
		Log.d("Dario","start: isConnessioneInternet()");
        // A device without mobile network has no NetworkInfo for it, and Wi-Fi is still checked;
        // any exception is logged and treated as no connection. Mobile is checked before Wi-Fi,
        // and either one being CONNECTED is enough.
        try {  
            //mobile
        	final ConnectivityManager conn =  (ConnectivityManager)ma.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfoMobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
            if (networkInfoMobile != null && networkInfoMobile.getState()  == NetworkInfo.State.CONNECTED) {
        		Log.d("Dario","isConnessioneInternet - connesso con 3G");
            	return true;
            }
            final NetworkInfo networkInfoWifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  

            if (networkInfoWifi.getState()== NetworkInfo.State.CONNECTED) {
        		Log.d("Dario","stop: isConnessioneInternet - connesso con WIFI");
        		
            	return true;
            } 

        }catch (Exception e){
        	Log.e("Dario", String.valueOf(e.getMessage()));
        }
		Log.d("Dario","stop: isConnessioneInternet - Nessuna connessione ad Internet");
        return false;
	}
	
	/**
	 * @return la MainActivity
	 */
	public MainActivity getMainActivity(){
		return ma;
	}
	
	/**
	 * @return il database
	 */
	public Database getDatabase(){
		return db;
	}
	
	/**
	 * Fa la disconnessione dal server e esce dall'applicazione chiudendo la MainActivity
	 */
	public void exit(){
		db.quit("Saluti");
		// Clearing the singleton makes the next setInstance() build a new Controller with a new
		// Database and a new connection.
		instance=null;
		System.gc();
		ma.finish();
	}
	
	/**
	 * Da l'alert ci vogliamo uscire ?
	 */
	public void exitAlert(){
		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(ma);
		 alertDialog.setTitle(ma.getString(R.string.app_name));
		 alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog,int which) {
	    	   exit();
	       } });
		 alertDialog.setMessage(ma.getString(R.string.exit_alert));
		 alertDialog.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	//non faccio niente
	        }});
		 alertDialog.show();
		
	}

	/**
	 * Spara un alert con titolo obj e messaggio msg
	 * @param obj
	 * @param msg
	 */
	public void inviaAlert(String obj,String msg){
		System.out.println(1111);
		System.out.println(obj);
		System.out.println(2222);
		System.out.println(msg);
		System.out.println(3333);
		AlertDialog alertDialog = new AlertDialog.Builder(ma).create();
		alertDialog.setMessage(msg);
		alertDialog.setTitle(obj);
		// The button listener is empty; pressing OK only closes the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
           } });

		alertDialog.show();

	}

	
	/**
	 * Fa generare il Bleep (con il titolo del nick) dalla MainActivity tramite un AggiornaView
	 * @see AggiornaView#generaBleep()
	 */
	public void generaBleep(){
		Log.d("Dario","start: generaBleep()");
		AggiornaView av= new AggiornaView();
		av.generaBleep();
		ma.runOnUiThread(av);
		Log.d("Dario","start: generaBleep()");


	}

	/**
	 * Fa generare il Cucu (per quando qualcuno e' entrato nel server) dalla MainActivity tramite un AggiornaView
	 * @see AggiornaView#generaCucu()
	 */
	public void generaCucu(){
		Log.d("Dario","start: generaCucu()");
		AggiornaView av= new AggiornaView();
		av.generaCucu();
		ma.runOnUiThread(av);
		Log.d("Dario","start: generaCucu()");
	}

	// Notificazione per quando l'app e' in background
	// TOCCO LO SCHERMO e si torna all'app
	public void notifica(){
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(ma)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(ma.getText(R.string.app_name))
		.setContentText(ma.getText(R.string.notifica));
		Intent notificationIntent  = new Intent(ma, ma.getClass());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, and the intent
		// reopens the current activity class.
		PendingIntent contentIntent = PendingIntent.getActivity(ma, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		NotificationManager manager = (NotificationManager) ma.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 must match the id cancelled in chiudiNotifica(); posting again replaces the
		// existing notification.
		manager.notify(1, builder.build());
	}

	// ora con questo chiudi la notifica
	public void chiudiNotifica(){
		NotificationManager manager = (NotificationManager) ma.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1);
	}

	/**
	 * Fa visualizzare l'alert WhoIs
	 * @param nick
	 * @param raw
	 * @see AggiornaView#generaAlertWhois(String, String)
	 */
	public void generaAlertWhois(String nick,String raw){
		AggiornaView av= new AggiornaView();
		av.generaAlertWhois(nick, raw);
		ma.runOnUiThread(av);
	}
}
