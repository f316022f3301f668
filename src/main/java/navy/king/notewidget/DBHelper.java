package navy.king.notewidget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens test.db with the "note" table that the widget, its list and both screens share.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "test.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the rowid, so insert returns it.
		db.execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY, text VARCHAR, date VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
