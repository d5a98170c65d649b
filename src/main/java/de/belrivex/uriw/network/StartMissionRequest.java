/*
 * Secured combat.php request with action pve that sends the mission and troops strings as given.
 */
package de.belrivex.uriw.network;

public class StartMissionRequest extends SecuredRequest {

	public StartMissionRequest(String mission, String troops, NetworkResponse success) {
		super("combat.php", success, "action", "pve", "mission", mission, "troops", troops);
	}

}
