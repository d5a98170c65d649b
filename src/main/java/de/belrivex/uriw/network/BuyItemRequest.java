/*
 * Buys an amount of the item with the given id through inventory.php, blocking the UI with a
 * progress dialog.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.AndroidLauncher;

public class BuyItemRequest extends BlockingRequest {
    public BuyItemRequest(AndroidLauncher context, int amount, long ids, NetworkResponse listener) {
        super(context, "inventory.php", listener, "action", "buy", "id", Long.toString(ids), "amount", Integer.toString(amount));
    }
}
