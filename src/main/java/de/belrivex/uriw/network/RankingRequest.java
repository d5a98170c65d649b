/*
 * Secured POST to ranking.php that carries only the given action parameter.
 */
package de.belrivex.uriw.network;

public class RankingRequest extends SecuredRequest {

	public RankingRequest(String action, NetworkResponse success) {
		super("ranking.php", success, "action", action);
	}

}
