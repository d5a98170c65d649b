/*
 * Blocking request that passes its url and name/value parameter pairs unchanged to
 * BlockingRequest.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.AndroidLauncher;

public class RegisterRequest extends BlockingRequest {

	public RegisterRequest(AndroidLauncher activity, String url, NetworkResponse success, String... params) {
		super(activity, url, success, params);
	}

}
