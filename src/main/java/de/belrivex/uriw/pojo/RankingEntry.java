/*
 * Plain holder for one ranking row: a hero's id, name, position and value.
 */
package de.belrivex.uriw.pojo;

public class RankingEntry {
	public Long heroId;
	public String heroName;
	public Integer position;
	public Integer value;
}
