/*
 * Keeps the app's local SQLite store: four tables are created together and all dropped and
 * recreated on a version change. Each read or write method fetches the writable database into one
 * static handle, which close() releases. Callers insert and update by table name with
 * ContentValues and read whole tables as cursors they must close. Table_Recharge holds the
 * downloaded posts keyed by a unique guid, and both of its listings return them newest guid first.
 */
package in.co.brabevan.makeup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static DatabaseHelper mInstance = null;
	public DatabaseHelper(Context context) {
		// Schema version 2; raising it runs onUpgrade the next time the database is opened.
		super(context, "Makeup.db", null, 2);
	}

	/**
	 * Returns one helper per process, built on the first call from the application context.
	 */
	public static DatabaseHelper getInstance(Context ctx) {
		 
	    // Use the application context, which will ensure that you
	    // don't accidentally leak an Activity's context.
	    if (mInstance == null) {
	      mInstance = new DatabaseHelper(ctx.getApplicationContext());
	    }
	    return mInstance;
	  }

	/**
	 * One handle shared by every instance and replaced by each query method; close() closes
	 * whichever database it last held.
	 */
	static SQLiteDatabase db;

	@Override
	public void onCreate(SQLiteDatabase db) {
		// guid is UNIQUE, so inserting a post whose guid is already stored fails and insert
		// returns -1 instead of adding a second row.
		db.execSQL("CREATE TABLE Table_Recharge(guid INTEGER UNIQUE, title VARCHAR, category VARCHAR, imgurl VARCHAR, imgname VARCHAR, video_id VARCHAR)");
		db.execSQL("CREATE TABLE Table_ChangeCategory(id INTEGER PRIMARY KEY AUTOINCREMENT, category Text)");
		db.execSQL("CREATE TABLE App_Detail(guid INTEGER UNIQUE, title VARCHAR, pakage VARCHAR, ad_text VARCHAR, imgurl VARCHAR)");
		db.execSQL("CREATE TABLE Rate_Us(id INTEGER PRIMARY KEY AUTOINCREMENT, rated Text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every cached row in all four tables; nothing is carried over.
		db.execSQL("DROP TABLE IF EXISTS Table_Recharge");
		db.execSQL("DROP TABLE IF EXISTS Table_ChangeCategory");
		db.execSQL("DROP TABLE IF EXISTS App_Detail");
		db.execSQL("DROP TABLE IF EXISTS Rate_Us");
		onCreate(db);

	}

	

	public long InsertData(String tableName , ContentValues cv,String nullColumnHack) {
		db = getWritableDatabase();
		// Returns the new row id, or -1 when the insert fails, for example on a duplicate guid.
		long lastRow = db.insert(tableName, nullColumnHack, cv);
		return lastRow;
	}
	public long UpdateData(String tableName , ContentValues cv,String whereClause,String[] whereArgs) {
		db = getWritableDatabase();
		long updateRow = db.update(tableName, cv, whereClause, whereArgs);
		return updateRow;
	}
	
	public void open() {
		this.db = getWritableDatabase();
	}

	public void close() {
		if (db != null) {
			db.close();
		}
	}
	
	
	public Cursor getDefaultCategoryInfo() {
		db = getWritableDatabase();
		String sql = "select * from Table_ChangeCategory";
		Cursor c = db.rawQuery(sql, null);
		return c;
	}
	
	
	
	public Cursor getAllDataByCategory(String mCategory) {
		db = getWritableDatabase();
		
		String sql = "SELECT * FROM Table_Recharge";
		String[] selectionArgs = null;
		// The literal "all" lists every row; any other value filters by exact category match, and
		// a null argument throws at this call.
		if(!mCategory.equals("all")){
			sql = sql + " where category = ?";
			selectionArgs = new String[] { mCategory };
		}
		 sql = sql + " ORDER BY guid DESC";
		Cursor c = db.rawQuery(sql, selectionArgs);
		return c;
	}
	
	
	
	
	public Cursor getAllData() {
		db = getWritableDatabase();
		
		String sql = "SELECT * FROM Table_Recharge ORDER BY guid DESC";
		Cursor c = db.rawQuery(sql, null);
		return c;
	}
	
	public int getLastDataGuid() {
		db = getWritableDatabase();
		
		// MAX always yields one row, so simpleQueryForLong has a value to read; the long result is
		// cast to int.
		String sql = "SELECT MAX(guid) FROM Table_Recharge";
		SQLiteStatement simpleQuery = db.compileStatement(sql);
		
		int guid = (int) simpleQuery.simpleQueryForLong();
		simpleQuery.close();
		return guid;
	}
	
	public int getFirstDataGuid() {
		db = getWritableDatabase();
		
		String sql = "SELECT MIN(guid) FROM Table_Recharge";
		SQLiteStatement simpleQuery = db.compileStatement(sql);
		
		int guid = (int) simpleQuery.simpleQueryForLong();
		simpleQuery.close();
		return guid;
	}
	
	
	
	public Cursor getAppDetailTableData() {
		db = getWritableDatabase();
		
		String sql = "SELECT * FROM App_Detail";
		Cursor c = db.rawQuery(sql, null);
		return c;
	}
	
	/**
	 * Deletes every row of App_Detail.
	 */
	public void deleteAppDetailTableData() {
		db = getWritableDatabase();
		
		String sql = "DELETE FROM App_Detail";
		db.execSQL(sql);
		
	}
	
	
	
	
	public Cursor getDefaultRateUsInfo() {
		db = getWritableDatabase();
		String sql = "select * from Rate_Us";
		Cursor c = db.rawQuery(sql, null);
		return c;
	}


}
