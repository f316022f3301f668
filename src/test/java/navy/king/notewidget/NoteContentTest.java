/*
 * Checks NoteContent against test.db: a row it adds can be read back through a second store that
 * wraps an opened handle, then deleted once, and closing the wrapping store closes that handle.
 */
package navy.king.notewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteContentTest {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void storesQueriesAndDeletesRowsInTestDb() {
		NoteContent store = new NoteContent(app);
		long id = store.add("text", "2020年01月01日");
		SQLiteDatabase db = app.openOrCreateDatabase("test.db", Context.MODE_PRIVATE, null);
		// queDB takes an int, so the long id is narrowed, and the row comes back under the names
		// Content and Date rather than the table's text and date.
		Cursor row = new NoteContent(db).queDB((int) id);
		assertTrue(row.moveToFirst());
		assertEquals("text", row.getString(row.getColumnIndex("Content")));
		assertEquals("2020年01月01日", row.getString(row.getColumnIndex("Date")));
		row.close();
		assertEquals(1, store.delete(id));
		// Deleting the same id again finds no row, so the count drops to 0.
		assertEquals(0, store.delete(id));
		new NoteContent(db).closeDB();
		assertFalse(db.isOpen());
		store.closeDB();
	}

	@Test
	public void newStoreStartsEmpty() {
		long id = new NoteContent(app).add("text", "date");
		Cursor row = new NoteContent(app).queDB((int) id);
		assertEquals(0, row.getCount());
		row.close();
	}
}
