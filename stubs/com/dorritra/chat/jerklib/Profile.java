package com.dorritra.chat.jerklib;

/**
 * Replacement of the app's IRC library (stubs/): the nick that a connection registers with,
 * and the password that the app keeps beside it.
 */
public class Profile {

	private String name;
	private String password;

	public Profile(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
