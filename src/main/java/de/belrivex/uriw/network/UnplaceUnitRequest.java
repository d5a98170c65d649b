/*
 * Blocking player.php request that sends action unplaceunit and the id; a null id throws
 * NullPointerException when unboxed.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.AndroidLauncher;

public class UnplaceUnitRequest extends BlockingRequest {

	public UnplaceUnitRequest(AndroidLauncher activity, Long id, NetworkResponse success) {
		super(activity, "player.php", success, "action", "unplaceunit", "id", Long.toString(id));
	}

}
