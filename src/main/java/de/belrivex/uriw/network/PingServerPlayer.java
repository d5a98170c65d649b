/*
 * Calls player.php with no action parameter and no progress dialog.
 */
package de.belrivex.uriw.network;

public class PingServerPlayer extends SecuredRequest {
    public PingServerPlayer(NetworkResponse listener) {
        super("player.php", listener);
    }
}
