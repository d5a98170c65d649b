/*
 * Submits a new username to change.php under the chuser action, with a blocking progress dialog.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.AndroidLauncher;

public class ChangeName extends BlockingRequest {
    public ChangeName(AndroidLauncher context, String username, NetworkResponse listener) {
        super(context, "change.php", listener, "action", "chuser", "us", username);
    }
}
