/*
 * Secured player.php request that uploads the given token with action gcm.
 */
package de.belrivex.uriw.network;

public class SendGcmTokenRequest extends SecuredRequest {

	public SendGcmTokenRequest(String token, NetworkResponse success) {
		super("player.php", success, "action", "gcm", "token", token);
	}

}
