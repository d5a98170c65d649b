/*
 * Secured house.php request with action repair, naming the house by its id.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.pojo.House;

public class RepairRequest extends SecuredRequest {

	public RepairRequest(House house, NetworkResponse success) {
		super("house.php", success, "action", "repair", "id", Long.toString(house.id));
	}

}
