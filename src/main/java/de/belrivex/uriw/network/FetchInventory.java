/*
 * Requests inventory.php with no extra parameters while showing the blocking progress dialog.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.AndroidLauncher;

public class FetchInventory extends BlockingRequest {
    public FetchInventory(AndroidLauncher context, NetworkResponse listener) {
        super(context, "inventory.php", listener);
    }
}
