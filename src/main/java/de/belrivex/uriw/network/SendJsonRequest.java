/*
 * Secured POST to postBuy.php that sends its token argument as the json parameter.
 */
package de.belrivex.uriw.network;

public class SendJsonRequest extends SecuredRequest {

	public SendJsonRequest(String token, NetworkResponse success) {
		super("postBuy.php", success, "json", token);
	}

}
