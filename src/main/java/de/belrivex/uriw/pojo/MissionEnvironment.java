/*
 * Holds a mission's map state: floor and top character grids with their width and height, the
 * spawn point, the mission, and lists of houses, player units and decorations. Units and
 * decorations start as empty lists. Houses stays null until setHouses is called.
 */
package de.belrivex.uriw.pojo;

import java.util.LinkedList;
import java.util.List;

public class MissionEnvironment {
	/**
	 * This field and top are package-private, so classes in this package can assign them directly
	 * without the setters.
	 */
	char[][] floor;
	private int height;
	private List<House> houses;
	private int kind;
	private Mission mission;
	private int spawnX;
	private int spawnY;
	char[][] top;
	private int width;
	/**
	 * setUnits replaces this list outright, so references taken earlier through getUnits then
	 * point at the old list.
	 */
	private List<PlayerUnit> units = new LinkedList<PlayerUnit>();
	private List<UIElementIntf> deco = new LinkedList<UIElementIntf>();

	/**
	 * Linear search by id that returns the first match or null; it throws NullPointerException if
	 * houses was never set.
	 */
	public House findHouse(long aId) {
		for (House h : getHouses()) {
			if (h.id == aId) {
				return h;
			}
		}
		return null;
	}

	public List<UIElementIntf> getDeco() {
		return deco;
	}

	public char[][] getFloor() {
		return floor;
	}

	public int getHeight() {
		return height;
	}

	public List<House> getHouses() {
		return houses;
	}

	public int getKind() {
		return kind;
	}

	public Mission getMission() {
		return mission;
	}

	public int getSpawnX() {
		return spawnX;
	}

	public int getSpawnY() {
		return spawnY;
	}

	public char[][] getTop() {
		return top;
	}

	public List<PlayerUnit> getUnits() {
		return units;
	}

	public int getWidth() {
		return width;
	}

	public void setFloor(char[][] floor) {
		this.floor = floor;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setHouses(List<House> houses) {
		this.houses = houses;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setMission(Mission mission) {
		this.mission = mission;
	}

	public void setSpawnX(int spawnX) {
		this.spawnX = spawnX;
	}

	public void setSpawnY(int spawnY) {
		this.spawnY = spawnY;
	}

	public void setTop(char[][] top) {
		this.top = top;
	}

	public void setUnits(List<PlayerUnit> units) {
		this.units = units;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
