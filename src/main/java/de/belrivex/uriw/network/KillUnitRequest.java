/*
 * Sends a kill action for the given unit type to combat.php.
 */
package de.belrivex.uriw.network;

public class KillUnitRequest extends SecuredRequest {
    public KillUnitRequest(Integer type, NetworkResponse listener) {
        super("combat.php", listener, "action", "kill", "type", type.toString());
    }
}
