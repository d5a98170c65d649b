/*
 * Posts the combat result JSON with the removed-houses and hurt-units strings to combat.php as a
 * blocking request.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.AndroidLauncher;

public class PveResult extends BlockingRequest {

	public PveResult(AndroidLauncher activity, NetworkResponse success, String json, String removedHouses, String hurtUnits) {
		super(activity, "combat.php", success, "result", json, "houses", removedHouses, "units", hurtUnits);
	}

}
