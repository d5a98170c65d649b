/*
 * Building on the map with a type, level, health and one timed action. actionStarted and
 * actionFinished bracket the current action. getPercent and getTimeLeft measure progress against
 * the server time from the game's Google services.
 */
package de.belrivex.uriw.pojo;

import de.belrivex.uriw.UrImpWar;
import de.belrivex.uriw.util.ValueFormatter;

public class House extends UIElement {
	public static int MAINBUILDING = 1;
	public static int DEFENSETOWER = 2;
	public static int WOODCUTTER = 3;
	public static int QUARRY = 4;
	public static int OREMINE = 5;
	public static int WAREHOUSE = 6;
	public static int BARRACKS = 7;
	public static final int HOUSING = 8;

	/**
	 * Codes stored in the action field.
	 */
	public static int ACTION_IDLE = 0;
	public static int ACTION_UPGRADE = 1;
	public static int ACTION_REPAIR = 2;
	public static int ACTION_PRODUCE = 3;
	public static int ACTION_READYFORPICKUP = 4;
	public static int ACTION_TRAIN = 5;

	public int houseType;
	public int level;
	public int health;
	public int maxHealth;
	public int width, height;

	public int action;
	public long actionStarted;
	public long actionFinished;
	public long actionParam1, actionParam2;
	public long id;

	public House() {
		super();
	}

	public House(int houseType) {
		super();
		this.houseType = houseType;
	}

	/**
	 * The action keeps its total length, so getPercent and getTimeLeft move forward as if seconds
	 * had already passed.
	 */
	public void boost(long seconds) {
		// move both timestamps back by the same amount
		actionFinished -= seconds;
		actionStarted -= seconds;
	}

	@Override
	public float compareX() {
		return dx + 55;
	}

	@Override
	public float compareY() {
		return dy + 55;
	}

	public float getPercent(UrImpWar game) {
		// Returns 1 once the action has finished or has no positive length. Example: started 100,
		// finished 200 and server time 150 give 0.5.
		return actionFinished > actionStarted && actionFinished > game.getGoogleServices().getServerTime() ?
			(float)(game.getGoogleServices().getServerTime() - actionStarted) / (float)(actionFinished - actionStarted) : 1f;
	}

	public String getTimeLeft(UrImpWar game) {
		// Returns an empty string in exactly the cases where getPercent returns 1.
		if (actionFinished > actionStarted && actionFinished > game.getGoogleServices().getServerTime())
			return ValueFormatter.formatTimestamp(actionFinished - game.getGoogleServices().getServerTime());
		else
			return "";
	}

}
