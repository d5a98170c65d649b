/*
 * Requests the content action from inventory.php while showing the blocking progress dialog.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.AndroidLauncher;

public class ContentRequest extends BlockingRequest {
    public ContentRequest(AndroidLauncher context, NetworkResponse listener) {
        super(context, "inventory.php", listener, "action", "content");
    }
}
