/*
 * Declares the contract that screens and dialogs use to read player state (resources, units,
 * houses, missions, level, server time, username) and to trigger game actions, warnings and
 * dialogs such as building, training, upgrading, repairing, logging in or winning and losing.
 * Several outcome methods take a Runnable so the caller can continue once the outcome has been
 * handled.
 */
package de.belrivex.uriw;

import de.belrivex.uriw.pojo.Building;
import de.belrivex.uriw.pojo.Enemy;
import de.belrivex.uriw.pojo.House;
import de.belrivex.uriw.pojo.Mission;
import de.belrivex.uriw.pojo.PlayerUnit;
import de.belrivex.uriw.pojo.Unit;
import de.belrivex.uriw.pojo.World;
import de.belrivex.uriw.screens.CityScreen;

import java.util.Collection;
import java.util.List;

public interface ICallback {

	void maxStorageWarning();

	void showMissionInfo();

	void wantBoost(House house);

	void stickToTutorial();

	void unassignUnit(PlayerUnit playerUnit);

	void pickUnit(CityScreen screen, Unit unit);

	void placeUnit(int x, int y, PlayerUnit unit);

	void tooFewResourcesUp();

	void forceTutorialTask();

	List<Building> listPossibleBuildings();

	Building getBuilding(int houseType);

	long getPlayerId();

	List<Mission> getMissions();

	List<House> getHouses();

	void looseMission(Runnable onFinish);

	void winMission(Runnable onFinish);

	void callEnemy();

	void needEnergy(int energy);

	void waitForFinish();

	void repair(House house);

	void openMissions();

	void pickup(House house);

	void winLevel(Runnable onFinish);

	void tooFewResources();

	void openInventoryDialog();

	long getProtected();

	int getPve();

	int getPvp();

	void noTrainBecauseHousing();

	int getMoves();

	Unit getUnit(int unitType);

	void train(House house, Unit unit);

	Collection<PlayerUnit> getPlayerUnits();

	Collection<Unit> listPossibleUnits(House house);

	void upgrade(House house);

	void openStaminaDialog();

	World getWorld();

	int getLevel();

	House getHouse(long houseId);

	void notDuringCombat();

	void openProfileDialog();

	int getMaxHousing();

	/**
	 * Ore, stone and wood are returned boxed, so a caller comparing them with >= unboxes the
	 * value, and a null result would throw NullPointerException there.
	 */
	Integer getOre();

	void noBuildBecauseLevel();

	Integer getStone();

	Integer getWood();

	void looseLevel();

	int getStorageMax();

	void buildHouse(int x, int y, int buildingType);

	void performLogin();

	Collection<Unit> getUnits();

	void openOptionsDialog();

	void die(Enemy enemy);

	long getServerTime();

	void openRankingDialog();

	int getPlombium();

	String getUsername();
}
