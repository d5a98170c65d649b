/*
 * Requests the shop action from inventory.php without a progress dialog.
 */
package de.belrivex.uriw.network;

public class FetchShop extends SecuredRequest {
    public FetchShop(NetworkResponse listener) {
        super("inventory.php", listener, "action", "shop");
    }
}
