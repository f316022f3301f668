/*
 * Supplies the widget's list rows. Each binding intent gets its own factory, but all factories
 * share the static mWidgetItems, which AddActivity also adds to. onDataSetChanged rebuilds that
 * list from the "note" table, newest date first, keeping each note's first line. On the first run
 * it inserts a welcome note into an empty table. getViewAt gives each row fill-in intents for its
 * delete button and its text, which NoteWidget merges with its template. The service lifecycle
 * overrides only log and delegate.
 */
package navy.king.notewidget;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteWidgetService extends RemoteViewsService {

	static class ListRemoteViewsFactory implements RemoteViewsFactory {

		private Context mContext;
		/**
		 * Static, so every factory instance and AddActivity see one list, and each reload clears
		 * and refills it.
		 */
		public static List<WidgetItem> mWidgetItems = new ArrayList<WidgetItem>();
		public static int mCount = 0;
		private int mAppWidgetId;
		
		@Override
		public void onCreate() {
			System.out.println("in onCreate!");
		}
		
		/**
		 * Returns true only on the first call for this app's data, and stores false at once with a
		 * synchronous commit.
		 */
		public boolean boolFirst() {
			SharedPreferences sharedPreferences = mContext.getSharedPreferences("ShowNote", Context.MODE_PRIVATE);
			boolean r = sharedPreferences.getBoolean("First", true);
			System.out.println("r==" + r);
			if(r) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("First", false);
				editor.commit();
			}
			//r为true则为第一次运行
			return r;
		}
		
		public void initItems() {
			//清空容器
			DBHelper dbHelper;
			dbHelper = new DBHelper(mContext);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			mWidgetItems.clear();
			// Dates are compared as text, and the zero-padded year-first pattern makes that match
			// time order.
			String sql = "SELECT * FROM note ORDER BY date DESC";
			Cursor c = db.rawQuery(sql, null);
			
			while(c.moveToNext()){
				int id = c.getInt(c.getColumnIndex("id"));
				String text = c.getString(c.getColumnIndex("text"));
				String date = c.getString(c.getColumnIndex("date"));
				// Only the first line is shown: "Buy milk\nand eggs" gives "Buy milk", and an
				// empty text gives "".
				String temp[] = text.split("\n");
				mWidgetItems.add(new WidgetItem(id, temp[0], date));
			}
			c.close();
			//第一次运行Show便签
			boolean r = boolFirst();
			// boolFirst ran above regardless, so the first reload uses up the flag even when the
			// table already has notes.
			if(mWidgetItems.isEmpty() && r) {
				String date = GetCurrentDate();
				ContentValues cv = new ContentValues();
				// A fixed id of 1 makes insert return -1 if row 1 already exists, and then nothing
				// is added to the list.
				cv.put("id", 1);
				cv.put("text", "欢迎使用Show便签(Show Note)\n" +
						"1.添加便签请点击插件右上角的“铅笔”。\n" +
						"2.删除任意便签请点击该行左边的“正方形”。\n" +
						"3.编辑任意便签请点击该行。\n" +
						"3.任何建议或者意见请发送到\n  feedback@mail.example");
				cv.put("date", date);
				long id = db.insert("note", null, cv);
				if(id >= 0) {
					mWidgetItems.add(new WidgetItem(1, "欢迎使用Show便签(Show Note)", date));
				}
			}
			db.close();
		}

		public ListRemoteViewsFactory(Context context, Intent intent) {
			
			System.out.println("in Factory!");
			mContext = context;
			mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		public int getCount() {
			// Also updates the static mCount as a side effect.
			mCount = mWidgetItems.size();
			return mCount;
		}

		public long getItemId(int position) {
			// The note's row id, so the stable ids declared below follow the note, not its position.
			return mWidgetItems.get(position).id;
		}

		public RemoteViews getLoadingView() {
			// Returning null lets the system show its default loading view.
			return null;
		}

		public RemoteViews getViewAt(int position) {
			RemoteViews rv = new RemoteViews(mContext.getPackageName(),
					R.layout.list_item);
			rv.setTextViewText(R.id.item, mWidgetItems.get(position).text);

			Intent deleteIntent = new Intent();
			Bundle deleteBundle = new Bundle();
			deleteBundle.putString("Type", "Delete");
			deleteBundle.putInt("id", mWidgetItems.get(position).id);
			deleteIntent.putExtras(deleteBundle);
			// The delete button and the text below get separate fill-ins, with the same id and a
			// different Type.
			rv.setOnClickFillInIntent(R.id.button, deleteIntent);

			Intent editIntent = new Intent();
			Bundle editBundle = new Bundle();
			editBundle.putString("Type", "Edit");
			editBundle.putInt("id", mWidgetItems.get(position).id);
			editIntent.putExtras(editBundle);
			rv.setOnClickFillInIntent(R.id.item, editIntent);

			return rv;
		}
		// 只有一种布局
		public int getViewTypeCount() {
			return 1;
		}

		/**
		 * Holds because getItemId returns each note's row id.
		 */
		public boolean hasStableIds() {
			return true;
		}

		public void onDestroy() {
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}

		@Override
		public void onDataSetChanged() {
			System.out.println("in onDataSetChanged!");
			initItems();
		}
		
		public String GetCurrentDate() {
			// Unlike the activities' pattern, this one has spaces after the time.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
			Date curDate = new Date(System.currentTimeMillis());
			return formatter.format(curDate);
		}

	}

	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// Uses the application context and passes the binding intent, whose extra names the
		// widget.
		return new ListRemoteViewsFactory(getApplicationContext(), intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		System.out.println("service in onDestory");
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		System.out.println("service in onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		System.out.println("service in onRebind");
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("service in onStart");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

}
