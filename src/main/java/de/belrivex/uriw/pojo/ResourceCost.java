/*
 * Holds five integer resource amounts. mult returns a scaled copy, and reduceBy subtracts another
 * cost in place.
 */
package de.belrivex.uriw.pojo;

public class ResourceCost {
	public ResourceCost() {
		
	}

	public ResourceCost(int energy, int gold, int ore, int stone, int wood) {
		super();
		this.energy = energy;
		this.gold = gold;
		this.ore = ore;
		this.stone = stone;
		this.wood = wood;
	}

	private int energy;
	private int gold;
	private int ore;
	private int stone;
	private int wood;

	public int getEnergy() {
		return energy;
	}

	public int getGold() {
		return gold;
	}

	public int getOre() {
		return ore;
	}

	public int getStone() {
		return stone;
	}

	public int getWood() {
		return wood;
	}

	/**
	 * Each amount is multiplied and truncated toward zero. Example: gold 15 × 1.5 = 22.5 gives 22.
	 * This object is left unchanged.
	 */
	public ResourceCost mult(float f) {
		return new ResourceCost((int)(energy * f), (int)(gold * f), (int)(ore * f), (int)(stone * f), (int)(wood * f));
	}
	
	/**
	 * There is no lower bound, so amounts can go negative. rc itself is not modified.
	 */
	public void reduceBy(ResourceCost rc) {
		energy -= rc.getEnergy();
		wood -= rc.getWood();
		gold -= rc.getGold();
		ore -= rc.getOre();
		stone -= rc.getStone();
	}
	
	public void setEnergy(int energy) {
		this.energy = energy;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public void setOre(int ore) {
		this.ore = ore;
	}

	public void setStone(int stone) {
		this.stone = stone;
	}

	public void setWood(int wood) {
		this.wood = wood;
	}
}
