/*
 * Converts chat text between plain strings and IRC-style control codes, where character 2 toggles
 * bold, 31 toggles underline and 3 starts or ends a colour. invioConvertInCode wraps an outgoing
 * message using the user's Settaggi choices. ricevutoConvertInHtml turns an incoming message into
 * HTML, and colore maps numeric colour codes to hex values.
 */
package com.dorritra.chat;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Colori {
	/** dopo il codice del colore: il colore in 1 o 2 cifre, poi eventualmente ',' e il colore di background */
	private static final Pattern CIFRE_COLORE = Pattern.compile("(\\d{1,2})(,(\\d{1,2}))?");

	public static String invioConvertInHtml(String msg) {
		return "";
	}
	
	/*
	 * da 0 a 15 colori per la lettera
	 * 00 White
	 * 01 Black
	 * 02 Navy Blue
	 * 03 Green
	 * 04 Red
	 * 05 Brown
	 * 06 Purple
	 * 07 Orange
	 * 08 Yellow
	 * 09 Bright Green
	 * 10 Teal
	 * 11 Cyan
	 * 12 Royal Blue
	 * 13 Magenta
	 * 14 Gray
	 * 15 Light Grey
	 * 
	 * ,numero dove il numero sono i colori sopra dal colore di backround
	 * 
	 *  01,02 = nero su blu
	 */
	public static String invioConvertInCode(String msg) {
		Settaggi settaggi = Settaggi.getInstance();
		// Bold is applied first and underline wraps it, so with both on the result is
		// 31,2,msg,2,31.
		char bold = (char)2, line = (char)31, color = (char)3;
		
		if(settaggi.isGrassetto())
			msg = bold + msg + bold;
		
		if(settaggi.isSottolineato())
			msg = line + msg + line;
		
		int c = settaggi.getColore();
		if(c != 1 && c>= 0 && c<= 16){// deve essere tra 0 e 16; 1 e' il colore nero che di default si puo' gia fare cosi
			String d = "";
			// Two digits are always written, because the receiver reads up to two. For c=4 the
			// code is "04", so a message "5 euro" is not read as colour 45.
			if(c < 10) d="0"+c; else d = String.valueOf(c);
			msg = color + d + msg + color;
		}
		
		return msg;
	}
	
	public static String ricevutoConvertInHtml(String msg) {
		
		char[] m = msg.toCharArray();
		String res = "";
		boolean isBold = false, isColor = false, isLine = false;
		
		for (int i = 0; i < m.length; i++) {
			switch (m[i]) {
			case 2: // bold
				if (isBold) {
					res += "</strong>";
					isBold = false;
				} else {
					res += "<strong>";
					isBold = true;
				}
				break;
			case 3: // color
				
				if (isColor) {
					res += "</font>";
					isColor = false;
				}
				// senza cifre il codice chiude solo il colore
				Matcher cifre = CIFRE_COLORE.matcher(msg).region(i + 1, m.length);
				if (cifre.lookingAt()) {
					res += "<font color='" + colore(Integer.parseInt(cifre.group(1))) + "'";
					if(cifre.group(3) != null){ // background
						res += " style='background-color:"+colore(Integer.parseInt(cifre.group(3)))+";'";
					}		
					// i moves to the last digit, and the loop's increment then resumes after it.
					// For code 3 then "4,1hi", i jumps past "4,1", opens a red font on a black
					// background, and the next character read is "h".
					i = cifre.end() - 1;
					res += ">";
					isColor = true;
				}
				break;
			case 31:// line
				if (isLine) {
					res += "</u>";
					isLine = false;
				} else {
					res += "<u>";
					isLine = true;
				}
				break;
 
			default:
				// Each ordinary character is escaped one by one, so characters such as < or & in
				// the text cannot form tags.
				res += TextUtils.htmlEncode(String.valueOf(m[i]));
				break;
			}

		}
		return res;
	}
	
	
	/**
	 * Codes 0 to 15 map to fixed hex colours, and any other value falls back to white.
	 */
	private static String colore(int colore) {
		switch (colore) {
			
		case 0:
			return "#FFFFFF"; //white
		case 1:
			return "#000000"; //black
		case 2:
			return "#000080"; //navy
		case 3:
			return "#008000"; //green
		case 4:
			return "#FF0000"; //red
		case 5:
			return "#800000"; //maroon
		case 6:
			return "#800080"; //purple 
		case 7:
			return "#FFA500"; //orange
		case 8:
			return "#FFFF00"; //yellow
		case 9:
			return "#00FF00"; //green
		case 10:
			return "#008080"; //teal
		case 11:
			return "#00FFFF"; //aqua
		case 12:
			return "#4169E1"; //blue
		case 13:
			return "#FF00FF"; // fuchsia
		case 14:
			return "#CCCCCC"; // gray
		case 15:
			return "#C0C0C0"; // silver
			
		default:
			return "#FFFFFF";
			
		}
	}

}
