/*
 * Sends the pickunit action for a unit type to house.php while the blocking progress dialog shows.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.AndroidLauncher;

public class PickUnitRequest extends BlockingRequest {
    public PickUnitRequest(AndroidLauncher context, Integer type, NetworkResponse listener) {
        super(context, "house.php", listener, "action", "pickunit", "type", type.toString());
    }
}
