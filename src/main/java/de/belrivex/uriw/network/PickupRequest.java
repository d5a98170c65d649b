/*
 * Sends the pickup action for the given house id to house.php, without a progress dialog.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.pojo.House;

public class PickupRequest extends SecuredRequest {
    public PickupRequest(House house, NetworkResponse listener) {
        super("house.php", listener, "action", "pickup", "id", Long.toString(house.id));
    }
}
