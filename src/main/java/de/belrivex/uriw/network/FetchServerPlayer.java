/*
 * Loads the player from player.php with create set to true; selectServer is false when
 * UrImpWar.doDebug is set and true otherwise.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.AndroidLauncher;
import de.belrivex.uriw.UrImpWar;

public class FetchServerPlayer extends BlockingRequest {
    public FetchServerPlayer(AndroidLauncher context, NetworkResponse listener) {
        super(context, "player.php", listener, "action", "load", "create", "true", "selectServer", (UrImpWar.doDebug ? "false" : "true"));
    }
}
