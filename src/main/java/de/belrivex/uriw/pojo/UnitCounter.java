/*
 * Pairs a Unit with an integer amount.
 */
package de.belrivex.uriw.pojo;

public class UnitCounter {
	public int amount;
	public Unit unit;
}
