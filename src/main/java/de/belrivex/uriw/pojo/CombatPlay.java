/*
 * Holds a mutable enemy list that starts empty and is returned by reference.
 */
package de.belrivex.uriw.pojo;

import java.util.LinkedList;
import java.util.List;

public class CombatPlay {

	protected List<Enemy> enemies = new LinkedList<Enemy>();

	public List<Enemy> getEnemies() {
		return enemies;
	}
}
