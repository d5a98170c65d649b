/*
 * Blocking player.php request that places the unit with the given id at x, y; id, x and y must not
 * be null.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.AndroidLauncher;

public class PlaceUnitRequest extends BlockingRequest {

	public PlaceUnitRequest(AndroidLauncher activity, Long id, Integer x, Integer y, NetworkResponse success) {
		super(activity, "player.php", success, "action", "placeunit", "id", Long.toString(id),"x", x.toString(), "y", y.toString());
	}

}
