/*
 * Sends a parameterless combat.php request while showing the blocking progress dialog.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.AndroidLauncher;

public class CallForEnemy extends BlockingRequest {
    public CallForEnemy(AndroidLauncher context, NetworkResponse listener) {
        super(context, "combat.php", listener);
    }
}
