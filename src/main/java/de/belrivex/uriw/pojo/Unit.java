/*
 * Describes a unit type by its type code, maximum health, resource cost and required buildings.
 * The constructor sets every field, so the 100 default is always overwritten.
 */
package de.belrivex.uriw.pojo;

public class Unit {
    protected ResourceCost cost;
    protected int maxHealth = 100;
    protected BuildingRequirement[] requirements;
    protected int type;

    public Unit(int type, int maxHealth, ResourceCost cost, BuildingRequirement... reqs) {
        this.type = type;
        this.maxHealth = maxHealth;
        this.cost = cost;
        // An explicit null argument becomes an empty array, so the constructor never stores null.
        // getRequirements returns the stored array itself.
        if (reqs == null) this.requirements = new BuildingRequirement[0];
        else this.requirements = reqs;
    }

    public ResourceCost getCost() {
        return cost;
    }

    public int getMaxHealth() {
        return maxHealth;
    }

    public BuildingRequirement[] getRequirements() {
        return requirements;
    }

    public int getType() {
        return type;
    }
}
