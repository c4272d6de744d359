/*
 * Adapts a list of Nick objects to the open-chats spinner, showing each nick's name in both the
 * closed view and the drop-down rows. Both methods inflate a new platform layout on every call,
 * ignoring convertView, so no styling carries over from one row to another.
 */
package com.dorritra.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ChatAperteAdapter extends ArrayAdapter<Nick> {
	
    public ChatAperteAdapter(Context context, int textViewResourceId, ArrayList<Nick> objects) {
    	super(context, textViewResourceId, objects);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// View of Spinner(Non-Drop-Down)
        LayoutInflater inflater =(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The closed view always uses simple_spinner_item, whatever resource id was given to the
        // constructor.
        View view = inflater.inflate(android.R.layout.simple_spinner_item, null);

	    Nick nick =  getItem(position);
	    TextView testo = (TextView) view;
	    testo.setText(nick.getNick());
                 
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	//View of Spinner(Drop-Down)
    	LayoutInflater inflater =(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        
        Nick nick =  getItem(position);
	    TextView testo = (TextView) view;
	    testo.setText(nick.getNick());
	    // Only nicks flagged new get blue text on a green background, so they stand out in the
	    // list.
	    if(nick.isNew()){
	    	testo.setTextColor(Color.BLUE);
	    	testo.setBackgroundColor(Color.parseColor("#dcfecb"));
	    }
        return view;
     }
}
