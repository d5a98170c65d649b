/*
 * Combat unit with an id, a type, health and an owner id. Its position comes from troopAction when
 * one is attached, or else from the stored dx, dy. compareX and compareY add fixed offsets to that
 * position.
 */
package de.belrivex.uriw.pojo;

public class Enemy extends UIElement{

	public RTSTroopAction troopAction;

	/**
	 * Every constructor leaves damage at 25 unless setDamage changes it.
	 */
	protected int damage = 25;
	protected float health;
	protected float maxHealth;
	protected int type;
	protected long id;

	private long ownerId;

	public Enemy() {
		super();
	}

	public Enemy(long id, int type, float x, float y) {
		// Health defaults to 100, and maxHealth is set to the same value.
		this(id, type, 100f, x, y);
	}

	public Enemy(long id, int type, float health, float x, float y) {
		super();
		this.health = health;
		this.maxHealth = health;
		this.type = type;
		this.dx = x;
		this.dy = y;
		this.id = id;
	}

	@Override
	public float compareX() {
		// Example: with troopAction null and dx 100, this returns 130.
		return troopAction != null ? troopAction.getX() + 30f : dx + 30f;
	}

	@Override
	public float compareY() {
		return troopAction != null ? troopAction.getY() + 12f : dy + 12f;
	}

	public int getDamage() {
		return damage;
	}

	public float getHealth() {
		return health;
	}

	public long getId() {
		return id;
	}

	public float getMaxHealth() {
		return maxHealth;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public int getType() {
		return type;
	}

	@Override
	public float getX() {
		// Once troopAction is set, dx and dy are ignored for position.
		return troopAction == null ? dx : troopAction.getX();
	}

	@Override
	public float getY() {
		return troopAction == null ? dy : troopAction.getY();
	}

	public void setDamage(int damage) {
		this.damage = damage;
	}

	public void setHealth(float health) {
		this.health = health;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
