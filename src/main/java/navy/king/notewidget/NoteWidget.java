/*
 * Drives the note list widget. For each widget id, onUpdate binds the list view to
 * NoteWidgetService, makes the pencil button open AddActivity, and sets a broadcast template for
 * row clicks. The factory's fill-in intents add "Type" and "id" to that template, and onReceive
 * handles them: Delete removes the row and Edit opens EditActivity. onReceive then notifies the
 * list view so the factory rereads the table.
 */
package navy.king.notewidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

public class NoteWidget extends AppWidgetProvider {

	/**
	 * Action of the row-click broadcasts built from the template and matched in onReceive.
	 */
	public static final String COLLECTION_VIEW_ACTION = "navy.king.notewidget.COLLECTION_VIEW_ACTION";
	public static final String COLLECTION_VIEW_EXTRA = "navy.king.notewidget.COLLECTION_VIEW_EXTRA";
	public static final String TEXT_VIEW_EXTRA = "navy.king.notewidget.TEXT_VIEW_EXTRA";
	public static final String TEXT_VIEW_ADD = "navy.king.notewidget.TEXT_VIEW_ADD";
	public static final String COLLECTION_VIEW_DELETE = "navy.king.notewidget.COLLECTION_VIEW_DELETE";
	public static final String COLLECTION_VIEW_ADD_CONTENT = "navy.king.notewidget.COLLECTION_VIEW_ADD_CONTENT";
	


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			Intent intent = new Intent(context, NoteWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);
			// Intent equality ignores extras, so putting the intent's own URI in its data keeps
			// each widget's adapter intent distinct.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.layout_note_widget);

			rv.setRemoteAdapter(R.id.listView, intent);
			
			Intent btIntent = new Intent(context, AddActivity.class);
			btIntent.setAction(TEXT_VIEW_ADD);
			btIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// Using the widget id as request code gives each widget its own PendingIntent, and
			// FLAG_UPDATE_CURRENT refreshes its extras.
			PendingIntent btPendingIntent = PendingIntent.getActivity(context,appWidgetIds[i], btIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.add, btPendingIntent);
			
			Intent gridIntent = new Intent();
			gridIntent.setAction(COLLECTION_VIEW_ACTION);
			gridIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);
			// One template per widget too, so row clicks carry their own widget's id.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i],
					gridIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setPendingIntentTemplate(R.id.listView,
					pendingIntent);
			
				
			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
			// Makes the factory run onDataSetChanged and reload the notes for this widget.
			appWidgetManager.notifyAppWidgetViewDataChanged(
					appWidgetIds[i], R.id.listView);
		}
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DBHelper dbHelper;
		dbHelper = new DBHelper(context);
		// Opened for every broadcast, even ones not handled below, and closed at the end.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ComponentName componentName = new ComponentName(context,NoteWidget.class);
		
		String action = intent.getAction();
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		Bundle bundle = intent.getExtras();
		
		// super.onReceive sits inside this branch, so a broadcast without extras is never passed
		// on to onUpdate.
		if (bundle != null) {
			//在这里已经得到所有的点击的数据 利用数据做更改
			int id = bundle.getInt("id", 0);
			// Comes from the template intent built in onUpdate, because the fill-in adds only Type
			// and id.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			if (action.equals(COLLECTION_VIEW_ACTION)) {
				String type = bundle.getString("Type");
				//点击删除
				if (type.equals("Delete")) {
					System.out.println("Delete");
					try {
						//更新数据库
						String[] args = {Integer.toString(id)};
						// r is the number of rows removed, 0 when the note is already gone.
						int r = db.delete("note", "id=?", args);
						System.out.println("id=" +args[0] );
						System.out.println("r="+r);
					} catch (Exception e) {
						System.out.println("Error:checkPos.remove(viewIndex)");
					}
				} 
				//点击编辑
				else if (type.equals("Edit")) {
					String Cont = bundle.getString("Content");
					String Title = bundle.getString("Title");
					Intent btIntent = new Intent(context, EditActivity.class);
					// Starting an activity from a receiver's context needs a new task.
					btIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle textBundle = new Bundle();
					textBundle.putInt("id", id);
					textBundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					btIntent.putExtras(textBundle);
					context.startActivity(btIntent);
				}
			}
			//重新启动工厂
			System.out.println("onReceive():notifyAppWidgetViewDataChanged");
			// The factory rereads the table on this notify, which is how a deletion shows up.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
			super.onReceive(context, intent);
		}
		db.close();
	}
}
