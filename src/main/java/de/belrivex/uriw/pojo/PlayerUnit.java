/*
 * Enemy subtype that adds an action field and a setter for maxHealth.
 */
package de.belrivex.uriw.pojo;

public class PlayerUnit extends Enemy {

	public int action;

	public void setMaxHealth(int health) {
		maxHealth = health;
	}
}
