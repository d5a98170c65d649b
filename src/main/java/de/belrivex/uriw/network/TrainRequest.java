/*
 * Secured house.php request with action train that sends the house id as where and the unit type
 * as t.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.pojo.House;
import de.belrivex.uriw.pojo.Unit;

public class TrainRequest extends SecuredRequest {

	public TrainRequest(House construction, Unit unit, NetworkResponse success) {
		super("house.php", success, "action", "train", "where", Long.toString(construction.id), "t", Integer.toString(unit.getType()));
	}

}
