/*
 * Pairs a house type with a required house level; the constructor sets both plain ints and setters
 * can change them later.
 */
package de.belrivex.uriw.pojo;

public class BuildingRequirement {

	protected int houseLevel;
	protected int houseType;

	/**
	 * The arguments come level first, then type.
	 */
	public BuildingRequirement(int houseLevel, int houseType) {
		super();
		this.houseLevel = houseLevel;
		this.houseType = houseType;
	}

	public int getHouseLevel() {
		return houseLevel;
	}

	public int getHouseType() {
		return houseType;
	}

	public void setHouseLevel(int houseLevel) {
		this.houseLevel = houseLevel;
	}

	public void setHouseType(int houseType) {
		this.houseType = houseType;
	}

}
