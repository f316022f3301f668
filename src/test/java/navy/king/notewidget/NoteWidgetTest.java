/*
 * Drives the note widget through Robolectric acting as the home screen. Before each test a
 * NoteWidget is placed and its id kept. Helpers then build the list straight from
 * NoteWidgetService's factory, write and count rows in the note table through DBHelper, and
 * deliver taps as broadcasts. Each tap idles the main looper, so receivers run before the test
 * asserts. The tests expect an empty note table at the start of each test, which is what lets the
 * welcome note appear.
 */
package navy.king.notewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The widget's jobs, with Robolectric as the home screen: it places the widget, binds the list to
 * NoteWidgetService, and sends the taps.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteWidgetTest {
	/**
	 * The text of the only row expected on a first run.
	 */
	static final String WELCOME = "欢迎使用Show便签(Show Note)";

	Application app;
	AppWidgetManager manager;
	int widgetId;

	@Before
	public void placeWidget() {
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		widgetId = shadowOf(manager).createWidget(NoteWidget.class, R.layout.layout_note_widget);
	}

	/** Binds the widget's list to NoteWidgetService as the host does, and lays out its rows. */
	ListView showList() {
		ListView list = shadowOf(manager).getViewFor(widgetId).findViewById(R.id.listView);
		// The factory gets the same widget id extra that a host would send to the service.
		RemoteViewsFactory factory = Robolectric.setupService(NoteWidgetService.class).onGetViewFactory(
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		// A host calls onDataSetChanged before it reads any rows, so the test does too.
		factory.onDataSetChanged();
		list.setAdapter(new BaseAdapter() {
			public int getCount() { return factory.getCount(); }
			public Object getItem(int position) { return null; }
			public long getItemId(int position) { return factory.getItemId(position); }
			public View getView(int position, View convertView, ViewGroup parent) {
				RemoteViews row = factory.getViewAt(position);
				// Without this flag, RemoteViews ignores a row's setOnClickFillInIntent, and taps
				// on the row's views would do nothing.
				row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
				return row.apply(app, parent);
			}
		});
		// An exact 480 by 4000 size lays out every row these tests store, because getChildAt only
		// returns rows that have been laid out.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	String rowText(ListView list, int position) {
		// The list is never scrolled, so a child index is the same as an adapter position.
		return ((TextView) list.getChildAt(position).findViewById(R.id.item)).getText().toString();
	}

	void tap(ListView list, int position, int viewId) {
		list.getChildAt(position).findViewById(viewId).performClick();
		// A click only sends the PendingIntent; idling the looper delivers the broadcast before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void store(String text, String date) {
		// Writes bypass the widget, and rowids count up from 1 in store order, so the first stored
		// note gets id 1.
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("text", text);
		cv.put("date", date);
		db.insert("note", null, cv);
		db.close();
	}

	int countNotes() {
		SQLiteDatabase db = new DBHelper(app).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM note", null);
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}

	void sendRowTap(String type, int id) {
		// Builds the same broadcast that a row tap sends, so a test can use an id that no row
		// shows, such as 99.
		app.sendBroadcast(new Intent(NoteWidget.COLLECTION_VIEW_ACTION).putExtra("Type", type)
				.putExtra("id", id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	<T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs create, start and resume, so the screen has already read its intent.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	void click(Activity screen, int buttonId) {
		screen.findViewById(buttonId).performClick();
	}

	@Test
	public void placedWidgetBindsListAndWiresTaps() {
		View widget = shadowOf(manager).getViewFor(widgetId);
		widget.findViewById(R.id.add).performClick();
		Intent add = shadowOf(app).getNextStartedActivity();
		assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(NoteWidget.TEXT_VIEW_ADD, add.getAction());
		assertEquals(widgetId, add.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		// The widget's views as a real host shows them, for the list's remote adapter.
		Object placed = ReflectionHelpers.<Map<?, ?>>getField(shadowOf(manager), "widgetInfos").get(widgetId);
		View hosted = ReflectionHelpers.<RemoteViews>getField(placed, "lastRemoteViews")
				.apply(app, new AppWidgetHostView(app));
		RemoteViewsAdapter list = ReflectionHelpers.getField(hosted.findViewById(R.id.listView), "mRemoteAdapter");
		assertEquals(NoteWidgetService.class.getName(),
				list.getRemoteViewsServiceIntent().getComponent().getClassName());
		// The pending intent template for the list's rows is kept as the list's tag. Each row's
		// fill-in intent adds its extras to this one broadcast.
		PendingIntent template = (PendingIntent) widget.findViewById(R.id.listView).getTag();
		assertTrue(shadowOf(template).isBroadcast());
		assertEquals(NoteWidget.COLLECTION_VIEW_ACTION, shadowOf(template).getSavedIntent().getAction());
	}

	@Test
	public void welcomeNoteShowsOnFirstRunOnly() {
		ListView list = showList();
		assertEquals(1, list.getChildCount());
		assertEquals(WELCOME, rowText(list, 0));

		// Deleting the welcome row leaves the table empty.
		tap(list, 0, R.id.button);
		assertEquals(0, countNotes());
		assertEquals(0, showList().getChildCount());
		// Loading twice more checks that the welcome note does not come back once it is gone.
		assertEquals(0, showList().getChildCount());
	}

	@Test
	public void listShowsNewestFirstAndFirstLineOnly() {
		// Rows are stored out of date order, so the expected order can only come from sorting on
		// date.
		store("middle", "2021年01月01日    10:00:00");
		store("oldest", "2020年01月01日    10:00:00");
		// Only the part before the newline should show in the row.
		store("newest\nsecond line", "2022年01月01日    10:00:00");
		ListView list = showList();
		assertEquals(3, list.getChildCount());
		assertEquals("newest", rowText(list, 0));
		assertEquals("middle", rowText(list, 1));
		assertEquals("oldest", rowText(list, 2));
	}

	@Test
	public void addNoteStoresTextWithOpeningTime() {
		store("old", "2020年01月01日    10:00:00");
		shadowOf(manager).getViewFor(widgetId).findViewById(R.id.add).performClick();
		Activity screen = open(AddActivity.class, shadowOf(app).getNextStartedActivity());
		String opened = ((TextView) screen.findViewById(R.id.add_timebar)).getText().toString();
		// The opening time uses a four-digit year with 年, two-digit month and day with 月 and 日,
		// four spaces, then HH:mm:ss.
		assertTrue(opened.matches("\\d{4}年\\d\\d月\\d\\d日    \\d\\d:\\d\\d:\\d\\d"));

		((TextView) screen.findViewById(R.id.addContent)).setText("buy milk");
		click(screen, R.id.ok2);
		assertTrue(screen.isFinishing());
		ListView list = showList();
		assertEquals("buy milk", rowText(list, 0));
		assertEquals("old", rowText(list, 1));
		tap(list, 0, R.id.item);
		Activity stored = open(EditActivity.class, shadowOf(app).getNextStartedActivity());
		// The stored date is the time the add screen opened, not the time of saving.
		assertEquals(opened, ((TextView) stored.findViewById(R.id.edit_timebar)).getText().toString());
	}

	@Test
	public void addCancelStoresNothingAndNoExtrasCloses() {
		Activity screen = open(AddActivity.class,
				new Intent(app, AddActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		((TextView) screen.findViewById(R.id.addContent)).setText("never");
		click(screen, R.id.cancel2);
		assertTrue(screen.isFinishing());
		assertEquals(0, countNotes());

		// With no widget id extra, the add screen finishes during create.
		assertTrue(Robolectric.buildActivity(AddActivity.class, new Intent(app, AddActivity.class))
				.create().get().isFinishing());
	}

	@Test
	public void editNoteSavesTextAndMovesItToTop() {
		store("first", "2020年01月01日    10:00:00");
		store("second", "2021年01月01日    10:00:00");
		// Newest first puts "first" at position 1, and as the first stored row its id is 1.
		tap(showList(), 1, R.id.item);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("id", 0));
		Activity screen = open(EditActivity.class, intent);
		TextView content = screen.findViewById(R.id.editContent);
		assertEquals("first", content.getText().toString());
		assertEquals("2020年01月01日    10:00:00",
				((TextView) screen.findViewById(R.id.edit_timebar)).getText().toString());

		content.setText("first, edited");
		click(screen, R.id.ok);
		assertTrue(screen.isFinishing());
		// The edit moves the note above "second", which has the later stored date.
		assertEquals("first, edited", rowText(showList(), 0));
	}

	@Test
	public void editCancelKeepsNoteAndUnknownIdShowsEmptyText() {
		store("first", "2020年01月01日    10:00:00");
		tap(showList(), 0, R.id.item);
		Activity screen = open(EditActivity.class, shadowOf(app).getNextStartedActivity());
		((TextView) screen.findViewById(R.id.editContent)).setText("changed");
		click(screen, R.id.cancel);
		assertEquals("first", rowText(showList(), 0));

		// No row has id 99, so the edit screen opens with empty text.
		sendRowTap("Edit", 99);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(99, intent.getIntExtra("id", 0));
		screen = open(EditActivity.class, intent);
		assertEquals("", ((TextView) screen.findViewById(R.id.editContent)).getText().toString());
	}

	@Test
	public void deleteRemovesTappedRowOnly() {
		store("keep", "2020年01月01日    10:00:00");
		store("drop", "2021年01月01日    10:00:00");
		tap(showList(), 0, R.id.button);
		ListView list = showList();
		assertEquals(1, list.getChildCount());
		assertEquals("keep", rowText(list, 0));

		// A delete for an id with no row removes nothing, and the "keep" row stays.
		sendRowTap("Delete", 99);
		assertEquals(1, countNotes());
	}
}
