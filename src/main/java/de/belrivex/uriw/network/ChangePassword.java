/*
 * Submits a new password to change.php under the chpass action, with a blocking progress dialog.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.AndroidLauncher;

public class ChangePassword extends BlockingRequest {
    public ChangePassword(AndroidLauncher context, String password, NetworkResponse listener) {
        super(context, "change.php", listener, "action", "chpass", "pw", password);
    }
}
