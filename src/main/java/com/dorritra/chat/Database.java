/*
 * Holds the client's chat state and turns IRC events into per-chat message histories for the UI.
 * collegati() creates a single ConnectionManager and registers this object as the session's
 * listener. receiveEvent then joins the fixed channel on connect, identifies after the join, and
 * sends each later event to a handler. That handler appends a Messaggio to the right Nick and asks
 * Controller to refresh. chatAperte maps a user name to its Nick, with the channel always under
 * canale, while nickAperto is the chat on screen and decides whether new traffic marks a chat as
 * unread.
 */
package com.dorritra.chat;

import android.util.Log;

import com.dorritra.chat.jerklib.ConnectionManager;
import com.dorritra.chat.jerklib.ModeAdjustment;
import com.dorritra.chat.jerklib.Profile;
import com.dorritra.chat.jerklib.Session;
import com.dorritra.chat.jerklib.events.ConnectionCompleteEvent;
import com.dorritra.chat.jerklib.events.ErrorEvent;
import com.dorritra.chat.jerklib.events.IRCEvent;
import com.dorritra.chat.jerklib.events.IRCEvent.Type;
import com.dorritra.chat.jerklib.events.JoinCompleteEvent;
import com.dorritra.chat.jerklib.events.JoinEvent;
import com.dorritra.chat.jerklib.events.MessageEvent;
import com.dorritra.chat.jerklib.events.NickChangeEvent;
import com.dorritra.chat.jerklib.events.NoticeEvent;
import com.dorritra.chat.jerklib.events.PartEvent;
import com.dorritra.chat.jerklib.events.QuitEvent;
import com.dorritra.chat.jerklib.events.WhoEvent;
import com.dorritra.chat.jerklib.events.WhoisEvent;
import com.dorritra.chat.jerklib.listeners.IRCEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Database implements IRCEventListener {
	
	static final String canale = "#hot";
    static final String server = "flash.ircgate.it";
	
	
	
	/**
	 * lista delle chat aperte. contiene sempre il canale..
	 */
	private HashMap<String, Nick> chatAperte= new HashMap<String, Nick>();
	/**
	 * Nick attualmente attivo
	 */
	private Nick nickAperto = new Nick(canale, Controller.getInstance().getMainActivity().getString(R.string.nome_canale));
	/**
	 * Null before collegati() and after quit(); collegati() only builds a connection while it is
	 * null, so at most one connection exists at a time.
	 */
	private ConnectionManager manager;
	
	/**
	 * The channel entry is stored here and chiudiNick never removes it, so the handlers below can
	 * look it up by canale. The field initialiser reads Controller's main activity, so Controller
	 * must already hold it when a Database is made.
	 */
	public Database(){
		chatAperte.put(canale, nickAperto);
	}
	
	public void collegati(){
		Log.d("Mario", "start: collegati()");
		// Repeat calls while a manager exists do nothing; after quit() the profile is read again
		// from Settaggi, so a changed nick or password applies to the next connection.
		if(manager==null){
			// Inizzalizzazione paramentri irc
			Settaggi settaggi = Settaggi.getInstance();
			Profile profile = new Profile(settaggi.getNick());
			profile.setPassword(settaggi.getPassword());
			Log.i("Mario", "effettuo la connessione");
			manager = new ConnectionManager(profile);
			manager.setAutoReconnect(10000);
			Session session = manager.requestConnection(server);
			// Registering this listener is what drives the whole flow in receiveEvent, starting
			// with the join on CONNECT_COMPLETE.
			session.addIRCEventListener(this);
		}
		
		Log.d("Mario", "stop: collegati()");
	}
	
	private void inviaMessaggioNelCanale(String msg){
		// bold ed altro
		msg = Colori.invioConvertInCode(msg);
		manager.getSession(server).getChannel(canale).say(msg);
		// aggiunta messaggio
		Nick n = chatAperte.get(canale);
		// Own messages are recorded with the current profile name as author; changeNick keeps that
		// name up to date.
		n.aggiungiMessaggio(new Messaggio(getOrario(), manager.getDefaultProfile().getName(), msg));
		Controller.getInstance().aggiornaMessaggi(n);
	}
	private void inviaMessaggioAlNick(String nick, String msg){
		// bold ed altro
		msg = Colori.invioConvertInCode(msg);
		// The target is the open chat's display nick, not its map key; changeNick updates that
		// nick, so replies follow a rename.
		manager.getSession(server).sayPrivate(nick, msg);
		// aggiunta messaggio
		nickAperto.aggiungiMessaggio(new Messaggio(getOrario(), manager.getDefaultProfile().getName(), msg));
		Controller.getInstance().aggiornaMessaggi(nickAperto);
	}
	private void inviaComando(String comando){
		manager.getSession(server).sayCommand(comando);
	}
	
	public void inviaMessaggio(String msg){
		// verifiva se sono collegato e messaggio vuoto
		if(isCollegato()==1 && !msg.equals("")){
			if(msg.charAt(0)=='/'){
				// The first word is dropped and the rest is sent raw, e.g. "/x PRIVMSG y :hi"
				// sends "PRIVMSG y :hi"; with no space indexOf gives -1 and the whole line, slash
				// included, is sent.
				String comando = msg.substring(msg.indexOf(' ')+1);
				inviaComando(comando);
			}else if(nickAperto == chatAperte.get(canale)){
				inviaMessaggioNelCanale(msg);
			}else{
				inviaMessaggioAlNick(nickAperto.getNick(), msg);
			}
		}
	
	}
	
	/**
	 * Restituisce la lista ordinata dei nick nel canale, escluso il proprio
	 */
	public List<String> getNicks(){
		// An empty list is returned whenever not connected or the channel has no nick list.
		List<String> nicks = new ArrayList<String>();
		if(isCollegato()==1){
			
			List<String> nicksCanale;
			nicksCanale = manager.getSession(server).getChannel(canale).getNicks();
			
			if(nicksCanale!=null){
				Iterator<String> itNicks = nicksCanale.iterator();
				// aggiungo prima del nick in caso sia admin, operatore o halfop
				
				while(itNicks.hasNext()){
					String nick = itNicks.next();
					// The own nick is left out by comparing with the current profile name.
					if(!nick.equals(manager.getDefaultProfile().getName())){
						List<ModeAdjustment> mas = manager.getSession(server).getChannel(canale).getUsersModes(nick);
						Iterator<ModeAdjustment> itmas = mas.iterator();
						while(itmas.hasNext()){
							ModeAdjustment ma = itmas.next();
							// Prefixes stack in the order the modes are listed, e.g. modes o then
							// v give "+@bob"; other modes add nothing. richiestaWho and
							// richiestaWhois strip these prefixes again.
							switch(ma.getMode()){
								case 'o':nick = '@' + nick;
									break;
								case 'h':nick = '%' + nick;
									break;
								case 'v':nick = '+' + nick;
									break;
							
							}
						}
						
						
							
						nicks.add(nick);
					}
				}
				// A plain string sort groups by prefix first, since '%' < '+' < '@' < letters in
				// ASCII: ["anna", "@zed", "+bob"] becomes ["+bob", "@zed", "anna"].
				Collections.sort(nicks);
				return nicks;
			}else{
				return nicks;
			}
		}
		return nicks;
	}
	
	public int getSizeNicks(){
		// Unlike getNicks this counts the whole channel list, own nick included, so it is one more
		// than getNicks().size() when the own nick is listed.
		return isCollegato()!=1?0:manager.getSession(server).getChannel(canale).getNicks().size();
	}
	
	public void quit(String msg) {
		if(manager!=null){
			manager.quit(msg);
		}
		// Cleared even when no manager existed, so the next collegati() always builds a new
		// connection.
		manager=null;
		
	}

	@Override
	public void receiveEvent(IRCEvent e) {
		
		// per stampare gli eventi nel log di debug
		
		Log.d("Mario", getOrario() + " <" + e.getType() +"> " + e.getRawEventData());
		
		MainActivity ma = Controller.getInstance().getMainActivity();
		Settaggi settaggi = Settaggi.getInstance();
		// CONNECT_COMPLETE joins the channel; JOIN_COMPLETE then greets, clears the StartApp flag
		// that makes isCollegato() return 2, and identifies the nick with the stored password.
		if (e.getType() == Type.CONNECT_COMPLETE) {
			ConnectionCompleteEvent cce = (ConnectionCompleteEvent) e;
			cce.getSession().join(canale);
		} else if (e.getType() == Type.JOIN_COMPLETE) {
			JoinCompleteEvent jce = (JoinCompleteEvent) e;
			jce.getChannel().say(ma.getString(R.string.messaggio_entrata_canale));	
			StartApp.setStart(false);
			manager.getSession(server).identifyNick(settaggi.getPassword());
		} else if (e.getType() == Type.CHANNEL_MESSAGE) {
			channelMessage(e);
		} else if (e.getType() == Type.PRIVATE_MESSAGE) {
			privateMessage(e);
		} else if(e.getType() == Type.QUIT) {
			quitNick(e);
		} else if(e.getType() == Type.PART) {
			partNick(e);
		} else if(e.getType() == Type.NICK_CHANGE) {
			changeNick(e);
		} else if(e.getType() == Type.JOIN) {
			joinNick(e);
		}else if(e.getType() == Type.WHO_EVENT) {
			who(e);
		} else if (e.getType() == Type.WHOIS_EVENT) {
			whois(e);
		} else if (e.getType() == Type.NOTICE) {
			notice(e);
		} else if (e.getType() == Type.ERROR) {
			error(e);
		} else if (e.getType() == Type.CONNECTION_LOST) {
			connessionePersa(e);
		} else if (e.getType() == Type.DEFAULT) {
			// risposta ai PING del server
			if (e.getRawEventData().indexOf("PING") == 0) {
				// Server PINGs arrive as DEFAULT events and are answered here with a pong, after
				// checking that session and connection are non-null.
				if (manager.getSession(server) != null && manager.getSession(server).getConnection() != null)
					manager.getSession(server).getConnection().pong(e);
			}
		}	
		
	}
	
	private void channelMessage(IRCEvent e){
		Log.d("Mario", "start: channelMessage(IRCEvent e)");
		MessageEvent me = (MessageEvent) e;
		
		// Channel messages always go to the channel history, whatever chat is open.
		Nick n = chatAperte.get(canale);
		n.aggiungiMessaggio(new Messaggio(getOrario(), me.getNick(), me.getMessage()));
		Controller.getInstance().aggiornaMessaggi(n);
		// riquadro verde per il messaggio nuovo
		if(nickAperto!=n){
			n.setNew(true);
			AggiornaView av = new AggiornaView();
			av.rendiVerdeSpinner();
			av.start();
		}
		
		// vedo se nel messaggio ho cintato il nome utente
		if(me.getMessage().indexOf(manager.getDefaultProfile().getName()) != -1){
			Controller.getInstance().generaBleep();
		}
		Log.d("Mario", "stop: channelMessage(IRCEvent e)");
	}
	
	private void privateMessage(IRCEvent e){
		Log.d("Mario", "start: privateMessage(IRCEvent e)");
		MessageEvent me = (MessageEvent) e;
		// Private chats are keyed by user name while the shown nick comes from the event; the
		// first message from a user opens a new chat and calls generaCucu.
		Nick n = chatAperte.get(me.getUserName());
		if(n==null){
			n = new Nick(me.getUserName(), me.getNick());
			// lo aggiungo nelle chatAperte
			chatAperte.put(me.getUserName(), n);
			Controller.getInstance().generaCucu();
		}
		n.aggiungiMessaggio(new Messaggio(getOrario(), me.getNick(), me.getMessage()));
		// riquadro verde per il messaggio nuovo
		if(nickAperto!=n){
			n.setNew(true);
			AggiornaView av = new AggiornaView();
			av.rendiVerdeSpinner();
			av.start();
		}
		
		Controller.getInstance().aggiornaMessaggi(n);
		// vedo se nel messaggio ho cintato il nome utente
		if(me.getMessage().indexOf(manager.getDefaultProfile().getName()) != -1){
			Controller.getInstance().generaBleep();
		}
		
		Log.d("Mario", "stop: privateMessage(IRCEvent e)");
	}
	
	private void quitNick(IRCEvent e){
		Log.d("Mario", "start: quitNick(IRCEvent e)");
		MainActivity ma = Controller.getInstance().getMainActivity();
		QuitEvent qe = (QuitEvent) e;
		// A quitting user's private chat, if open, gets the notice as well as the channel.
		Nick n = chatAperte.get(qe.getUserName());
		if(n!=null){
			// riquadro verde per il messaggio nuovo
			if(nickAperto!=n){
				n.setNew(true);
				AggiornaView av = new AggiornaView();
				av.rendiVerdeSpinner();
				av.start();
			}
			n.aggiungiMessaggio(new Messaggio(getOrario(), qe.getNick(), ma.getString(R.string.quit_nick)));
			Controller.getInstance().aggiornaMessaggi(n);
		}
		
		Nick nCanale = chatAperte.get(canale);
		nCanale.aggiungiMessaggio(new Messaggio(getOrario(), qe.getNick(), ma.getString(R.string.quit_nick)));
		Controller.getInstance().aggiornaMessaggi(nCanale);
		// riquadro verde per il messaggio nuovo
		if(nickAperto!=nCanale){
			nCanale.setNew(true);
			AggiornaView av = new AggiornaView();
			av.rendiVerdeSpinner();
			av.start();
		}
		Log.d("Mario", "stop: quitNick(IRCEvent e)");
	}
	private void partNick(IRCEvent e){
		Log.d("Mario", "start: partNick(IRCEvent e)");
		MainActivity ma = Controller.getInstance().getMainActivity();
		PartEvent pe = (PartEvent) e;
		// Same two-target logging as quitNick, with the part text.
		Nick n = chatAperte.get(pe.getUserName());
		if(n!=null){
			// riquadro verde per il messaggio nuovo
			if(nickAperto!=n){
				n.setNew(true);
				AggiornaView av = new AggiornaView();
				av.rendiVerdeSpinner();
				av.start();
			}
			n.aggiungiMessaggio(new Messaggio(getOrario(), pe.getNick(), ma.getString(R.string.part_nick)));
			Controller.getInstance().aggiornaMessaggi(n);
		}
		
		Nick nCanale = chatAperte.get(canale);
		nCanale.aggiungiMessaggio(new Messaggio(getOrario(), pe.getNick(), ma.getString(R.string.part_nick)));
		Controller.getInstance().aggiornaMessaggi(nCanale);
		// riquadro verde per il messaggio nuovo
		if(nickAperto!=nCanale){
			nCanale.setNew(true);
			AggiornaView av = new AggiornaView();
			av.rendiVerdeSpinner();
			av.start();
		}
		Log.d("Mario", "stop: partNick(IRCEvent e)");
	}
	private void joinNick(IRCEvent e){
		Log.d("Mario", "start: joinNick(IRCEvent e)");
		MainActivity ma = Controller.getInstance().getMainActivity();
		JoinEvent je = (JoinEvent) e;
		// Joins are only logged in the channel; no private chat is touched.
		Nick n = chatAperte.get(canale);
		n.aggiungiMessaggio(new Messaggio(getOrario(), je.getNick(), ma.getString(R.string.join_nick)));
		Controller.getInstance().aggiornaMessaggi(n);	
		// riquadro verde per il messaggio nuovo
			if(nickAperto!=n){
				n.setNew(true);
				AggiornaView av = new AggiornaView();
				av.rendiVerdeSpinner();
				av.start();
			}
		Log.d("Mario", "stop: joinNick(IRCEvent e)");
	}
	
	private void changeNick(IRCEvent e){
		Log.d("Mario", "start: joinNick(IRCEvent e)");
		MainActivity ma = Controller.getInstance().getMainActivity();
		NickChangeEvent nce = (NickChangeEvent) e;
		// The private chat keeps its map key (user name) and only its displayed nick changes, so
		// later lookups still find it.
		Nick n = chatAperte.get(nce.getUserName());
		if(n!=null){
			// riquadro verde per il messaggio nuovo
			if(nickAperto!=n){
				n.setNew(true);
				AggiornaView av = new AggiornaView();
				av.rendiVerdeSpinner();
				av.start();
			}
			n.aggiungiMessaggio(new Messaggio(getOrario(), nce.getOldNick(), ma.getString(R.string.change_nick) + " " + nce.getNewNick()));
			n.setNick(nce.getNewNick());
			Controller.getInstance().aggiornaMessaggi(n);
		}
		Nick nCanale = chatAperte.get(canale);
		nCanale.aggiungiMessaggio(new Messaggio(getOrario(), nce.getOldNick(), ma.getString(R.string.change_nick) + " " + nce.getNewNick()));
		
		// cambio il nick nel manager
		if(manager.getDefaultProfile().getName().equals(nce.getOldNick()))
			manager.getDefaultProfile().setName(nce.getNewNick());
		
		// The profile name was updated just above when the old nick was ours, so mention checks
		// and own-message authorship use the new nick from now on.
		Controller.getInstance().aggiornaMessaggi(nCanale);
		// riquadro verde per il messaggio nuovo
		if(nickAperto!=nCanale){
			nCanale.setNew(true);
			AggiornaView av = new AggiornaView();
			av.rendiVerdeSpinner();
			av.start();
		}
		
		// This view update runs on every nick change, even when neither branch above started one.
		AggiornaView av = new AggiornaView();
		av.rendiVerdeSpinner();
		av.start();
		Log.d("Mario", "stop: joinNick(IRCEvent e)");
	}
	
	private void whois (IRCEvent e){
		Log.d("Mario", "start: whois(IRCEvent e)");
		WhoisEvent we = (WhoisEvent) e;
		// The raw server line is passed to the alert unchanged.
		Controller.getInstance().generaAlertWhois(we.getUser(), we.getRawEventData());
		Log.d("Mario", "stop: whois(IRCEvent e)");
	}
	
	private void who (IRCEvent e){
		Log.d("Mario", "start: whois(IRCEvent e)");
		WhoEvent we = (WhoEvent) e;
		
		// A WHO reply opens the chat with that user: an existing one is reused, otherwise a Nick
		// is created and stored, and it becomes the open chat. richiestaWho is therefore the way
		// to switch to a private chat.
		Nick n = chatAperte.get(we.getUserName());
		if(n==null){
			n = new Nick(we.getUserName(), we.getNick());
			// lo aggiungo nelle chatAperte
			chatAperte.put(n.getUserName(), n);
		}
		nickAperto = n;
		Controller.getInstance().faiGraficaHomeAggiornaView();
		
		Log.d("Mario", "stop: whois(IRCEvent e)");
	}
	
	private void notice (IRCEvent e){
		Log.d("Mario", "start: notice(IRCEvent e)");
		NoticeEvent ne = (NoticeEvent) e;
		// prendo il canale per la notizia
		Nick n = chatAperte.get(canale);
		// Notices always go to the channel under the fixed author "NOTIZIA", even when a private
		// chat is open.
		n.aggiungiMessaggio(new Messaggio(getOrario(), "NOTIZIA", ne.getNoticeMessage()));
		Controller.getInstance().aggiornaMessaggi(n);	
		Log.d("Mario", "stop: notice(IRCEvent e)");
	}
	
	private void error (IRCEvent e){
		Log.d("Mario", "start: error(IRCEvent e)");
		ErrorEvent ee = (ErrorEvent) e;
		// prendo il canale per l'errore
		Nick n = chatAperte.get(canale);
		String mex = "";
		// Text after the second colon is used, e.g. ":srv 433 * me :Nickname in use" splits into
		// "", "srv 433 * me ", "Nickname in use" and keeps the last; a later colon cuts the text,
		// and fewer than three parts leave it empty.
		if(e.getRawEventData() != null && ee.getRawEventData().split(":").length>2){
			String msg[] = ee.getRawEventData().split(":");
			mex = msg[2];
		}
		n.aggiungiMessaggio(new Messaggio(getOrario(), "ERRORE", mex));
		Controller.getInstance().aggiornaMessaggi(n);	
		Log.d("Mario", "stop: error(IRCEvent e)");
	}
	
	private void connessionePersa (IRCEvent e){
		Log.d("Mario", "start: connessionePersa(IRCEvent e)");
		Controller con = Controller.getInstance();
		MainActivity ma= con.getMainActivity();
		// prendo il canale
		Nick n = chatAperte.get(canale);
		// Only a notice is logged; nothing here reconnects or changes state.
		n.aggiungiMessaggio(new Messaggio(getOrario(), "ERRORE", ma.getString(R.string.connection_lost)));
		con.aggiornaMessaggi(n);	
		
		Log.d("Mario", "stop: connessionePersa(IRCEvent e)");
	}
	
	public void aggiornaUserPwdNelProfile(){
		// Runs in state 2 as well as 1; the profile name itself only changes in changeNick when
		// the NICK_CHANGE event arrives.
		if(isCollegato()!=0){
			Settaggi settaggi = Settaggi.getInstance();
			manager.getSession(server).changeNick(settaggi.getNick());
			manager.getSession(server).identifyNick(settaggi.getPassword());
		}
	}
	
	/**
	 * sends a who on user
	 * 
	 * @param nick
	 */
	public void richiestaWho(String nick){
		// Strips the @, % and + prefixes added by getNicks, e.g. "+@bob" becomes "bob"; charAt(0)
		// needs a non-empty nick that is not made only of prefixes.
		if(isCollegato()!=0){
			// pulisco dalle icone turbate il nome
			while(nick.charAt(0)=='@' || nick.charAt(0)=='+' || nick.charAt(0)=='%')
				nick = nick.substring(1);
			manager.getSession(server).who(nick);
		}
	}
	
	/**
	 * sends a whois on user
	 * 
	 * @param nick
	 */
	public void richiestaWhois(String nick){
		// Same prefix stripping as richiestaWho; the reply is handled by whois().
		if(isCollegato()!=0){
			// pulisco dalle icone turbate il nome
			while(nick.charAt(0)=='@' || nick.charAt(0)=='+' || nick.charAt(0)=='%')
				nick = nick.substring(1);
			manager.getSession(server).whois(nick);
		}
	}
	
	private String getOrario() {
		// formattatore di data
		SimpleDateFormat dateFormatter = new SimpleDateFormat("[HH:mm:ss]");
		return dateFormatter.format(Calendar.getInstance().getTime());
	}

	public HashMap<String, Nick> getChatAperte(){
		// Returns the live map, not a copy, so callers' changes are seen by the handlers here.
		return chatAperte;
	}

	public Nick getNickAperto() {
		return nickAperto;
	}

	public void setNickAperto(Nick nickAperto) {
		// Handlers compare nickAperto by identity, so the argument must be the instance stored in
		// chatAperte for the unread marking to skip it.
		this.nickAperto = nickAperto;
	}
	
	public void chiudiNick(){
		// The channel chat is never closed; closing a private chat switches to the channel and
		// drops that chat and its history.
		if(!nickAperto.getUserName().equals(canale)){
			Nick tmp = nickAperto;
			// passo al canale attivo
			nickAperto = chatAperte.get(canale);
			chatAperte.remove(tmp.getUserName());
			Controller.getInstance().aggiornaChatAperte();
		}
	}

	/**
	 * return 2 se sta effettuando l'entrata
	 * return 1 se e connesso
	 * return 0 se non è connesso
	 * @return
	 */
	public int isCollegato(){
		Log.d("Mario", "start: isCollegato()");
		// Checks run in order: the StartApp flag wins, then every link from manager to the joined
		// channel must be present for state 1.
		return (StartApp.isStart())?2:(manager!=null && manager.getSession(server)!=null && manager.getSession(server).isConnected() && manager.getSession(server).isLoggedIn() && manager.getSession(server).getChannel(canale)!=null)?1:0;
		
	}
}
