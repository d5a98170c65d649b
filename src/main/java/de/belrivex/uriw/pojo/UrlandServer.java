/*
 * Plain holder for a server's numeric id and name.
 */
package de.belrivex.uriw.pojo;

public class UrlandServer {
	public long id;
	public String name;
}
