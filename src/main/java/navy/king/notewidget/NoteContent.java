/*
 * Manages a separate "NoteContent" table in "test.db", with add, delete and lookup by _id. The
 * Context constructor drops and recreates that table every time, so rows from an earlier instance
 * are lost. The SQLiteDatabase constructor only stores the given handle and relies on the table
 * already existing.
 */
package navy.king.notewidget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NoteContent {

	private SQLiteDatabase mDatabase = null;
	private static final String TABLE_NAME = "NoteContent";
	
	public NoteContent(SQLiteDatabase db) {
		mDatabase = db;
	}
	
	public NoteContent(Context context) {
		mDatabase = context.openOrCreateDatabase("test.db", Context.MODE_PRIVATE, null);
		// Runs on every construction through this constructor, so all earlier rows are erased.
		mDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		mDatabase.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Content VARCHAR, Date VARCHAR)");
	}
/*
 * 增
 * 
 */
	public long add(String content, String date) {
		ContentValues values = new ContentValues();
		values.put("Content", content);
		values.put("Date", date);
		// Returns the new _id, or -1 if the insert fails.
		return mDatabase.insert(TABLE_NAME, null, values);
	}
/*
 * 删
 * 
 */
	public long delete(long id) {
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(id);
		String whereClause = "_id=?";
		// Returns the count of deleted rows, 0 when no row has that _id.
		return mDatabase.delete(TABLE_NAME, whereClause, whereArgs);
	}
	
	public void sortByDate() {
		
	}
	
	public void saveDB(String path) {
		
	}
	
	/**
	 * The returned cursor starts before the first row, and the caller must close it.
	 */
	public Cursor queDB(int id) {
		String[] cols={"Content", "Date"};
		
		String where = "_id=?";
		String[] whereArgs={Long.toString(id)};
		
		return mDatabase.query(TABLE_NAME, cols, where, whereArgs, null, null, null);
	}
	
	public void closeDB() {
		mDatabase.close();
	}
}
