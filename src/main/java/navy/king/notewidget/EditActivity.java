/*
 * Edits one existing note chosen in the widget. onCreate reads the widget id and the note's row id
 * from the extras that NoteWidget's Edit branch sets. It loads that row's text and date and fills
 * the editor and the time bar. OK writes the edited text with a fresh timestamp to that row and
 * refreshes the widget's list, while Cancel only finishes. onCreate and OK each open and close
 * their own database, so no connection is held while the screen is shown.
 */
package navy.king.notewidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EditActivity extends Activity{
	int mAppWidgetId=AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Kept so the OK listener can build its own DBHelper.
	 */
	Context mContext;
	/**
	 * The row id of the note being edited, read from the "id" extra; getInt gives 0 when it is
	 * absent.
	 */
	int id;
	String date;
	
	class listenerCancel implements View.OnClickListener{
		@Override
		public void onClick(View v){
			finish();
		}
	}
	
	class listenerOK implements View.OnClickListener{
		@Override
		public void onClick(View v){
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(EditActivity.this);
			EditText edit = EditActivity.this.findViewById(R.id.editContent);
			String text = edit.getText().toString();
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			// The row gets the current time. The widget sorts these zero-padded strings
			// descending, so an edited note moves to the top.
			date = formatter.format(curDate);
			
			DBHelper dbHelper;
			dbHelper = new DBHelper(mContext);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			ContentValues cv = new ContentValues();
			cv.put("text", text);
			cv.put("date", date);
			String[] args = {Integer.toString(id)};
			// Rows match on id, and if none match nothing changes and no error is raised.
			db.update("note", cv, "id=?", args);
			db.close();
			
			
			appWidgetManager.notifyAppWidgetViewDataChanged(mAppWidgetId,
					R.id.listView);
			
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("EditActivity", "begin");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit);
	
		mContext = this;
		//找到窗口小部件的mAppWidgetId
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras == null) {
			finish();
			return;
		}
		mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		//mAppWidgetId为0
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			Log.i("EditActivity", mAppWidgetId+"!");
			Log.i("EditActivity", "finish");
			finish();
		}
		
		DBHelper dbHelper;
		dbHelper = new DBHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		id = extras.getInt("id");
		System.out.println("id=" + id);
		String[] colnums = {"text", "date"};
		String[] args = {Integer.toString(id)};
		Cursor c;
		// The arguments are table, columns, selection, selection args, then null group by, having,
		// order by and limit.
		c = db.query("note", colnums, "id=?", args, null, null, null, null);
		String text = "";
		// Only the last matching row is kept; with no match, text stays "" and date stays null.
		while(c.moveToNext()){
			text = c.getString(c.getColumnIndex("text"));
			date = c.getString(c.getColumnIndex("date"));
		}
		c.close();
		db.close();
		
		System.out.println("text=" + text);
		
		EditText edit = this.findViewById(R.id.editContent);
		edit.setText(text);
		
		TextView timeBar = this.findViewById(R.id.edit_timebar);
		timeBar.setText(date);
		
		Button ok = this.findViewById(R.id.ok);
		ok.setOnClickListener(new listenerOK());
		
		Button cancel = this.findViewById(R.id.cancel);
		cancel.setOnClickListener(new listenerCancel());
		
		Log.i("EditActivity", "end");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit, menu);
		return true;
	}

}
