/*
 * Blocking inventory.php request with action use that sends the item id and the amount to use.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.AndroidLauncher;

public class UseItemRequest extends BlockingRequest {

	public UseItemRequest(AndroidLauncher activity, int amount, long id, NetworkResponse success) {
		super(activity, "inventory.php", success, "action", "use", "id", Long.toString(id), "amount", Integer.toString(amount));
	}

}
