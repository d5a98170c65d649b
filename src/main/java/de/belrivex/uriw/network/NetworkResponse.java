/*
 * Receives the finished request, whose response field already holds the reply JSON.
 */
package de.belrivex.uriw.network;

public interface NetworkResponse {
    public void onResponse(CustomJsonRequest response);
}
