/*
 * Binds each Messaggio of a chat history to the messaggio row layout, rendering nick, time and
 * text as HTML.
 */
package com.dorritra.chat;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MessaggiAdapter extends ArrayAdapter<Messaggio> {

	public MessaggiAdapter(Context context, int textViewResourceId,
			ArrayList<Messaggio> messaggiList) {
		super(context, textViewResourceId, messaggiList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A row is inflated only when the list has none to recycle; a recycled row has all three
		// fields overwritten.
		if(v==null){
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.messaggio, null);
		}
		Messaggio messaggio = getItem(position);
		
		TextView tmessaggio = (TextView) v.findViewById(R.id.tmessaggio);
		// The text is already HTML from Nick.aggiungiMessaggio; time and nick also go through
		// Html.fromHtml, so markup characters in them are interpreted.
		tmessaggio.setText(Html.fromHtml(messaggio.getMessaggio()));
		
		TextView tdataora = (TextView) v.findViewById(R.id.tdataora);
		tdataora.setText(Html.fromHtml(messaggio.getOrario()));
		
		TextView tnickname = (TextView) v.findViewById(R.id.tnickname);
		tnickname.setText(Html.fromHtml(messaggio.getNick()));

		return v;
	}

}
