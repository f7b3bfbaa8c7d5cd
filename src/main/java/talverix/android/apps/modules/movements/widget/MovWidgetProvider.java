/*
 * Drives the home-screen widget that lists movements. onUpdate builds each widget's layout around
 * a remote list fed by MovWidgetService and, when the movements table exists, adds a click
 * template that broadcasts back to this provider. onReceive opens MovesActivity for a clicked row,
 * reloads list data on a login update, and then rebuilds the widgets for any broadcast. A single
 * static content observer, registered in onEnabled and removed in onDisabled, makes the widget
 * manager reload the list whenever the movements table changes.
 */
package talverix.android.apps.modules.movements.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.widget.RemoteViews;

import talverix.android.apps.AppBootstrap;
import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.modules.movements.MovesActivity;

import java.sql.SQLException;

/**
 * Provider de widgets de Movimientos {@link appWidget}
 */
public class MovWidgetProvider extends AppWidgetProvider {

	/**
	 * Built with the provider instance, so the observer created from it delivers onChange on the
	 * thread that created the provider.
	 */
	private Handler handler = new Handler();
	/**
	 * Static because the system creates a new provider object for each broadcast; this lets
	 * onDisabled unregister the same observer that onEnabled registered, and the null check keeps
	 * it from being registered twice.
	 */
	private static WidgetChangeObserver observer;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		ContentResolver resolver = context.getContentResolver();
		if (observer == null) {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			ComponentName name = new ComponentName(context,
					MovWidgetProvider.class);
			observer = new WidgetChangeObserver(appWidgetManager, name, handler);
			resolver.registerContentObserver(Constants.TABLE_MOVEH, true,
					observer);
		}
	}

	/**
	 * Unregisters the observer once the last widget of this provider is removed.
	 */
	@Override
	public void onDisabled(Context context) {
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
		super.onDisabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// Row clicks arrive here: the pending intent template set in onUpdate is merged with the
		// clicked row's fill-in intent, so this intent carries that row's extras.
		if (intent.getAction().equals("com.example.android.taskwidget.MOV_ACTION")) {

			Intent i = new Intent(context, MovesActivity.class);

			i.putExtra("talverix.android.apps.modules.movements.EXTRA_TERMINAL_ID",
					intent.getStringExtra("talverix.android.apps.modules.movements.EXTRA_TERMINAL_ID"));
			// The row id, type and number arrive as strings from the fill-in intent and are
			// converted to Integer here; a value that is not a whole number throws
			// NumberFormatException.
			i.putExtra("talverix.android.apps.modules.movements.EXTRA_ROW_ID", Integer.valueOf(intent
					.getStringExtra("talverix.android.apps.modules.movements.EXTRA_ROW_ID")));
			i.putExtra("talverix.android.apps.modules.movements.EXTRA_TYPE", Integer.valueOf(intent
					.getStringExtra("talverix.android.apps.modules.movements.EXTRA_TYPE")));
			i.putExtra("talverix.android.apps.modules.movements.EXTRA_NUMBER", Integer.valueOf(intent
					.getStringExtra("talverix.android.apps.modules.movements.EXTRA_NUMBER")));
			i.putExtra("talverix.android.apps.modules.movements.EXTRA_DESCR",
					intent.getStringExtra("talverix.android.apps.modules.movements.EXTRA_DESCR"));
			// Needed because the activity is started from a receiver context, which has no task of
			// its own.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(i);

		} else if ("talverix.android.apps.login_update".equals(intent.getAction())) {

			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(
					context.getPackageName(), MovWidgetProvider.class.getName());
			int appWidgetIds[] = appWidgetManager
					.getAppWidgetIds(thisAppWidget);
			// Makes each widget's list factory run onDataSetChanged again, so the rows are
			// reloaded for the new login.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,
					R.id.mov_view);

		}

		// Reached for every broadcast, including the two handled above, so onUpdate runs for all
		// of this provider's widget ids on each receive.
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
				MovWidgetProvider.class.getName());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

		onUpdate(context, appWidgetManager, appWidgetIds);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// a process that only the widget started has not loaded the labels yet
		AppBootstrap.getInstance(context);
		try {
			DICConfig.getInstance(context.getContentResolver(), false);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < appWidgetIds.length; ++i) {

			String loginInfo = DbmsProvider.getPosUserName(context);

			Intent serviceIntent = new Intent(context, MovWidgetService.class);
			serviceIntent.putExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);
			// Intent filter equality ignores extras, so putting the intent and its widget id into
			// the data URI makes each widget's service intent distinct and gives each widget its
			// own list factory.
			serviceIntent.setData(Uri.parse(serviceIntent
					.toUri(Intent.URI_INTENT_SCHEME)));

			RemoteViews layout = new RemoteViews(context.getPackageName(),
					R.layout.mov_widget_layout);
			layout.setRemoteAdapter(R.id.mov_view, serviceIntent);

			if (loginInfo != null) {
				layout.setTextViewText(R.id.widget_info, "  (" + loginInfo
						+ ")");

			}

			layout.setTextViewText(R.id.day, " " + DICConfig.getLabel("menu_activity_move"));

			// When the table exists, the list gets a click template; otherwise only the empty view
			// with the table_not_found label is shown.
			if (Constants.existsTable(context.getContentResolver(),Constants.TABLE_MOVEH)) {

				Intent modelIntent = new Intent(context, MovWidgetProvider.class);
				modelIntent.setAction("com.example.android.taskwidget.MOV_ACTION");
				modelIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetIds[i]);
				serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

				// Request code 0 with FLAG_UPDATE_CURRENT makes every widget share one
				// PendingIntent whose extras are replaced by the last one built; the per-row data
				// comes from each row's fill-in intent.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, modelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				layout.setPendingIntentTemplate(R.id.mov_view, pendingIntent);
				appWidgetManager.updateAppWidget(appWidgetIds[i], layout);

			} else {
				layout.setTextViewText(R.id.empty_view_mov, DICConfig.getLabel("table_not_found")
						+ " [apps_pos_moveh]");
				// setEmptyView shows this text in place of the list while the list has no items.
				layout.setEmptyView(R.id.mov_view, R.id.empty_view_mov);
				appWidgetManager.updateAppWidget(appWidgetIds[i], layout);
				break;
			}


		}

	}

	/**
	 * Notifica el cambio de datos al {@link appWidgetManager}
	 */
	private class WidgetChangeObserver extends ContentObserver {

		private AppWidgetManager appWidgetManager;
		private ComponentName thisAppWidget;

		public WidgetChangeObserver(AppWidgetManager appWidgetManager,
				ComponentName thisAppWidget, Handler handler) {
			super(handler);
			this.appWidgetManager = appWidgetManager;
			this.thisAppWidget = thisAppWidget;

		}

		/**
		 * Runs on the provider's handler after any change under the movements table URI, and makes
		 * every list factory of this provider reload its rows.
		 */
		@Override
		public void onChange(boolean selfChange) {
			appWidgetManager.notifyAppWidgetViewDataChanged(
					appWidgetManager.getAppWidgetIds(thisAppWidget),
					R.id.mov_view);
		}

	}

}
