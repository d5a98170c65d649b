/*
 * Describes one buildable house type with its resource cost and the requirements attached to it,
 * held as plain mutable fields behind getters and setters.
 */
package de.belrivex.uriw.pojo;

public class Building {

	protected ResourceCost cost;
	protected int houseType;
	protected BuildingRequirement[] requirements;

	public Building(int houseType, ResourceCost cost, BuildingRequirement ... requirements) {
		super();
		this.houseType = houseType;
		this.cost = cost;
		// An explicit null array becomes an empty one, so getRequirements returns an empty array;
		// setRequirements stores its argument as given.
		if (requirements == null)
			this.requirements = new BuildingRequirement[0];
		else
			this.requirements = requirements;
	}

	public ResourceCost getCost() {
		return cost;
	}

	public int getHouseType() {
		return houseType;
	}

	public BuildingRequirement[] getRequirements() {
		return requirements;
	}

	public void setCost(ResourceCost cost) {
		this.cost = cost;
	}

	public void setHouseType(int houseType) {
		this.houseType = houseType;
	}

	public void setRequirements(BuildingRequirement[] requirements) {
		this.requirements = requirements;
	}

}
