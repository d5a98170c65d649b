/*
 * Plain data holder for a mission; DESTROYCRYSTALS is the only kind constant defined here.
 */
package de.belrivex.uriw.pojo;

public class Mission {
	public static final int DESTROYCRYSTALS = 1;

	public ResourceCost cost;
	public long id;
	public int kind;
	public int progress;
	public int requiredAmount;
	public long requiredItem;
	public long rewardItem;
	public long taken;
	public int timer;
	public long validUntil;

}
