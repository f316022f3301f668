/*
 * Lets the user write a new note for one widget. onCreate reads the widget id from the launching
 * intent, opens the note database and stamps the current time on the time bar. OK inserts a row
 * with the typed text and that stamp, adds it to the factory's shared list, asks the widget's list
 * view to refresh, closes the database and finishes. Cancel closes the database and finishes, and
 * onDestroy closes it if it is still open.
 */
package navy.king.notewidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddActivity extends Activity {
	/**
	 * Stays INVALID_APPWIDGET_ID until onCreate reads the extra, and is later used as the target
	 * of the refresh.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	SQLiteDatabase db;
	/**
	 * Set once in onCreate, so the saved date is when the screen opened, not when OK was pressed.
	 */
	String date;
	
	class listenerCancel implements View.OnClickListener{
		@Override
		public void onClick(View v){
			// The database opened in onCreate is closed here, by OK, or at onDestroy when the screen
			// is left another way.
			db.close();
			finish();
		}
	}
	
	class listenerOK implements View.OnClickListener{
		@Override
		public void onClick(View v){
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(AddActivity.this);
			EditText edit = AddActivity.this.findViewById(R.id.addContent);
			String text = edit.getText().toString();
			
			ContentValues cv = new ContentValues();
			cv.put("text", text);
			cv.put("date", date);
			// insert returns the new row id, or -1 on failure, so only a real row is added to the
			// list below.
			int id = (int)db.insert("note", null, cv);
			if(id >= 0) {
				// The list is static and shared with the widget's factory, and the refresh below
				// makes the factory reload it from the table.
				NoteWidgetService.ListRemoteViewsFactory.mWidgetItems.add(new WidgetItem(id, text, date));
			}
			appWidgetManager.notifyAppWidgetViewDataChanged(mAppWidgetId,
					R.id.listView);
			db.close();
			
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add);
	
		//找到窗口小部件的mAppWidgetId
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Returning before the database is opened leaves db null, which is why onDestroy checks
		// it.
		if (extras == null) {
			finish();
			return;
		}
		mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		DBHelper dbHelper;
		dbHelper = new DBHelper(this);
		db = dbHelper.getWritableDatabase();
		
		
		
		Button btnOK = this.findViewById(R.id.ok2);
		btnOK.setOnClickListener(new listenerOK());
		Button btnCal = this.findViewById(R.id.cancel2);
		btnCal.setOnClickListener(new listenerCancel());
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		date = formatter.format(curDate);
		TextView timeBar = this.findViewById(R.id.add_timebar);
		timeBar.setText(date);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// db is null after an early return, and already closed after either button.
		if (db != null && db.isOpen()) {
			db.close();
		}
		super.onDestroy();
	}

}
