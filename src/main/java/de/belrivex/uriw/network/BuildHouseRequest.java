/*
 * Sends a build action to player.php with the x, y and t values converted to decimal strings.
 */
package de.belrivex.uriw.network;

public class BuildHouseRequest extends SecuredRequest {
    public BuildHouseRequest(int x, int y, int t, NetworkResponse listener) {
        super("player.php", listener,
                "action", "build",
                "x", Integer.toString(x),
                "y", Integer.toString(y),
                "t", Integer.toString(t)
        );
    }
}
