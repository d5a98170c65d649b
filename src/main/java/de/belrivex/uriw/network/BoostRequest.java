/*
 * Asks house.php to boost the given house with an inventory item, sending both ids as decimal
 * strings.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.pojo.House;
import de.belrivex.uriw.pojo.InventoryItem;

public class BoostRequest extends SecuredRequest {
    public BoostRequest(House house, InventoryItem ii, NetworkResponse listener) {
        super("house.php", listener, "action", "boost", "id", Long.toString(house.id), "item", Long.toString(ii.id));
    }
}
