/*
 * Secured house.php request with action upgrade that names the target house by its id.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.pojo.House;

public class UpgradeRequest extends SecuredRequest {

	public UpgradeRequest(House construction, NetworkResponse success) {
		super("house.php", success, "action", "upgrade", "id", Long.toString(construction.id));
	}

}
