/*
 * Sends the tutorial action to player.php, with no progress dialog.
 */
package de.belrivex.uriw.network;

public class ForceTutorialTask extends SecuredRequest {
    public ForceTutorialTask(NetworkResponse listener) {
        super("player.php", listener, "action", "tutorial");
    }
}
