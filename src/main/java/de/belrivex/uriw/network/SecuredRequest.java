/*
 * Base for secured POSTs: it puts a shared endpoint before the script name, builds the JSON body
 * from name/value pairs with createJO, and keeps the success listener.
 */
package de.belrivex.uriw.network;

import com.android.volley.Response;

import de.belrivex.uriw.UrlandIW;

public class SecuredRequest extends CustomJsonRequest {

	/**
	 * The urlandiw.endpoint system property can override this base address.
	 */
	protected static final String URL = System.getProperty("urlandiw.endpoint", "https://www.game-server.example/urlandiw/");

	public SecuredRequest(String url, NetworkResponse success, String... params) {
		// In this form the UrlandIW instance serves as the error listener.
		super(Method.POST, URL + url, createJO(params), UrlandIW.getInstance());
		this.listener = success;
	}

	public SecuredRequest(String url, NetworkResponse success, Response.ErrorListener errorListener, String... params) {
		super(Method.POST, URL + url, createJO(params), errorListener);
		this.listener = success;
	}

}
