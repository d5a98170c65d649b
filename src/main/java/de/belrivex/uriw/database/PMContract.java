/*
 * Column name constants that match the CREATE TABLE statements in DatabaseHelper; ID resolves to
 * BaseColumns._ID, the _id primary key of every table there.
 */
package de.belrivex.uriw.database;

import android.provider.BaseColumns;

/**
 * <p>Column names of the app's database tables.</p>
 */
public final class PMContract {
	
    /**
     * Fits both the levels and the drumlevel tables, which share one column set.
     */
    public interface LevelColumns {
    	public static final String ID = BaseColumns._ID;
    	
    	public static final String NAME = "name";
    	
    	public static final String SONG = "song";

    	public static final String VOICES = "voices";
    	
    	public static final String TEMPO = "tempo";
    	
    }

    /**
     * Fits both levelres and drumlevelres.
     */
    public interface LevelResultColumns {
    	public static final String ID = BaseColumns._ID;
    	
    	public static final String POINTS = "points";
    	
    	public static final String STARS = "stars";
    	
    }

    public interface WaiterColumns {
    	public static final String ID = BaseColumns._ID;
    	
    	public static final String TIMER = "timer";
    	
    	public static final String OPENED = "opened";
    	
    }

}
