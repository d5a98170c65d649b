/*
 * Opens the SQLite database "musicio" through one process-wide helper and creates five tables. Two
 * level tables share song, name, voices and tempo columns, two result tables hold points and
 * stars, and a waiter table holds a timer and an opened flag. Callers get the helper through
 * getInstance, which builds it on first use from the application context and returns that same
 * object afterwards. On a version change only the two level tables are dropped and rebuilt, so the
 * result and waiter tables keep their rows.
 */
package de.belrivex.uriw.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "musicio";

	/**
	 * Raising this number makes the framework run onUpgrade on installs that already have the
	 * database.
	 */
	private static final int DATABASE_VERSION = 9;

	// Table name
	private static final String DATABASE_TABLE = "table_name";

	//data base create_query
	private static final String LEVEL_DATABASE_CREATE = "CREATE TABLE "+Tables.LEVEL+" (_id INTEGER PRIMARY KEY,song varchar(500),name varchar(40),voices text,tempo int)";

	private static final String DRUM_DATABASE_CREATE = "CREATE TABLE "+Tables.DRUMLEVEL+" (_id INTEGER PRIMARY KEY,song varchar(500),name varchar(40),voices text,tempo int)";
	
	private static final String LEVELRES_DATABASE_CREATE = "CREATE TABLE "+Tables.LEVELRES+" (_id INTEGER PRIMARY KEY,points int,stars int)";

	private static final String DRUMRES_DATABASE_CREATE = "CREATE TABLE "+Tables.DRUMLEVELRES+" (_id INTEGER PRIMARY KEY,points int,stars int)";

	private static final String WAITER_DATABASE_CREATE = "CREATE TABLE "+Tables.WAITER+" (_id INTEGER PRIMARY KEY,timer long,opened int)";

	interface Tables {
		String LEVEL = "levels";
		String DRUMLEVEL = "drumlevel";
		String LEVELRES = "levelres";
		String DRUMLEVELRES = "drumlevelres";
		String WAITER = "waiter";
	}
	
    private static DatabaseHelper sInstance;
    
    private final Context mContext;

    /**
     * Synchronized so that two threads calling at once cannot each build a helper; keeping only
     * the application context means the singleton holds no activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
       // Uses the application context, which will properly know when to destroy the instance
       // made from the context
       if (sInstance == null) {
           sInstance = new DatabaseHelper(context.getApplicationContext());
       }
       return sInstance;
    }
 
    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static method "getInstance()" instead.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(LEVEL_DATABASE_CREATE);
		db.execSQL(DRUM_DATABASE_CREATE);

		// These three creates are wrapped because onUpgrade calls onCreate without dropping these
		// tables, and CREATE TABLE on an existing table throws.
		try { db.execSQL(LEVELRES_DATABASE_CREATE); } catch (Exception e) {}
		try { db.execSQL(DRUMRES_DATABASE_CREATE); } catch (Exception e) {}
		try { db.execSQL(WAITER_DATABASE_CREATE); } catch (Exception e) {}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS "+Tables.LEVEL);
		db.execSQL("DROP TABLE IF EXISTS "+Tables.DRUMLEVEL);
		onCreate(db);
	}

}
