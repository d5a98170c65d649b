/*
 * Fetches servers.php from the configured endpoint with a body holding only the session key and
 * server, and reports errors to UrlandIW.
 */
package de.belrivex.uriw.network;

import de.belrivex.uriw.UrlandIW;

public class ListServers extends CustomJsonRequest {
    public ListServers(NetworkResponse listener) {
        super(Method.POST, System.getProperty("urlandiw.endpoint", "https://www.game-server.example/urlandiw/") + "servers.php", createJO((String[]) null), UrlandIW.getInstance());

        this.listener = listener;
    }
}
