package de.belrivex.uriw.network;

public class StartMissionRequest extends SecuredRequest {

	public StartMissionRequest(String url, String mission, NetworkResponse success) {
		super("combat.php", success, "action", "pve", "mission", url, "troops", mission);
	}

}
