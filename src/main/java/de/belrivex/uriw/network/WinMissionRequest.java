/*
 * Secured combat.php request with action winMission that sends the mission id and the troops
 * string.
 */
package de.belrivex.uriw.network;

public class WinMissionRequest extends SecuredRequest {

	public WinMissionRequest(Long mission, String troops, NetworkResponse success) {
		super("combat.php", success, "action", "winMission", "mission", mission.toString(), "troops", troops);
	}

}
