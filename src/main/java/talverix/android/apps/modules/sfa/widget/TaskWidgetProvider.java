/*
 * Provides the home-screen widget that lists task assignments through
 * TaskWidgetRemoteViewsService. When the first widget is enabled, a process-wide content observer
 * on the assignment table starts telling all widgets that their list data changed. onDisabled
 * unregisters it. Every broadcast this receiver gets ends with onUpdate, which rebuilds each
 * widget's views. Item clicks come back here as TASKS_ACTION broadcasts, and their fill-in extras
 * choose between dialing, the map and the assignment screen.
 */
package talverix.android.apps.modules.sfa.widget;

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
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.modules.sfa.SurveyActivity;

import java.sql.SQLException;

public class TaskWidgetProvider extends AppWidgetProvider 
{
	/**
	 * These fields are set in onEnabled. The observer reads them later.
	 */
	private AppWidgetManager widgetManager;
	private ComponentName providerName;
	/**
	 * Static, so a single observer exists per process however many receiver instances are created.
	 */
	private static TaskDataObserver observer;
	/**
	 * Bound to the looper of the thread that creates the receiver, and the observer's onChange
	 * runs there.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void onEnabled(Context context) 
	{
		super.onEnabled(context);
		
		ContentResolver resolver = context.getContentResolver();
		widgetManager = AppWidgetManager.getInstance(context);
		// Stored on this instance because the inner observer reads both fields in onChange.
		providerName = new ComponentName(context, TaskWidgetProvider.class);
		
		// This guard applies across receiver instances in this process.
		if (observer == null)
		{
			observer = new TaskDataObserver(handler);
			// Descendant URIs also trigger the observer, so changes under the table URI refresh
			// the list.
			resolver.registerContentObserver(Constants.TABLE_SFA_TASK_ASSIGN, true, observer);
		}
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
		if (observer != null)
		{
			context.getContentResolver().unregisterContentObserver(observer);
			// Clearing the field lets a later onEnabled register a fresh observer.
			observer = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		super.onReceive(context, intent);
		if ( intent.getAction().equals("talverix.android.apps.modules.sfa.widget.TASKS_ACTION") )
		{
			try
			{
				Intent viewIntent;
				// A phone extra wins over the map flag. With neither, the assignment screen opens.
				if (intent.getStringExtra("talverix.android.apps.modules.sfa.widget.EXTRA_PHONE") != null)
				{
					// ACTION_DIAL only fills in the dialer and does not place the call.
					viewIntent = new Intent(Intent.ACTION_DIAL);
					viewIntent.setData(Uri.parse(
							"tel:" + intent.getStringExtra("talverix.android.apps.modules.sfa.widget.EXTRA_PHONE")));
				}
				else if (intent.getBooleanExtra("talverix.android.apps.modules.sfa.widget.EXTRA_SHOW_MAP", false))
					viewIntent = SurveyActivity.getAssignMapIntent(
							context,
							intent.getStringExtra("talverix.android.apps.modules.sfa.widget.EXTRA_ASSIGN_USER"),
							Integer.parseInt(intent.getStringExtra("talverix.android.apps.modules.sfa.widget.EXTRA_ASSIGN_TYPE")),
							Integer.parseInt(intent.getStringExtra("talverix.android.apps.modules.sfa.widget.EXTRA_ASSIGN_NUMBER"))
					);
				else
					viewIntent = SurveyActivity.getAssignIntent(
							context,
							intent.getStringExtra("talverix.android.apps.modules.sfa.widget.EXTRA_ASSIGN_USER"),
							Integer.parseInt(intent.getStringExtra("talverix.android.apps.modules.sfa.widget.EXTRA_ASSIGN_TYPE")),
							Integer.parseInt(intent.getStringExtra("talverix.android.apps.modules.sfa.widget.EXTRA_ASSIGN_NUMBER"))
					); 
				// Required because the activity is started from a receiver context rather than an
				// activity.
				viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(viewIntent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		if ("talverix.android.apps.login_update".equals(intent.getAction()))
		{
			// refresh list
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Makes the list factory reload its rows.
			appWidgetManager.notifyAppWidgetViewDataChanged(
					appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidgetProvider.class)),
					R.id.sfa_task_widget_listview 
			);
		}
		
		// Runs after every broadcast, including the click and login cases above, so all widgets
		// are rebuilt each time.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidgetProvider.class));
		onUpdate(context, appWidgetManager, ids);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// a process that only the widget started has not loaded the labels yet
		AppBootstrap.getInstance(context);
		try {
			// Loads the labels that DICConfig.getLabel reads below. A failure is printed and the
			// widgets are still built.
			DICConfig.getInstance(context.getContentResolver(), false);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		for (int i=0; i < appWidgetIds.length; i++)	
		{
			String companyName = DbmsProvider.getPosUserName(context);
			
			Intent svcIntent = new Intent(context, TaskWidgetRemoteViewsService.class);
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,	appWidgetIds[i]);
	        // Turning the intent into its own data URI makes intents for different widget ids
	        // compare unequal. Without this, the system treats intents that differ only in extras
	        // as equal and would share one list factory.
	        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
	        
	        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.sfa_task_widget_layout);
	        
	        rv.setRemoteAdapter(R.id.sfa_task_widget_listview, svcIntent);
	        
	        rv.setEmptyView(R.id.sfa_task_widget_listview, R.id.sfa_task_widget_empty_view);
	        
	        // Replaces the empty-view text with a table-not-found label when the assignment table
	        // is missing.
	        if (! Constants.existsTable(context.getContentResolver(), Constants.TABLE_SFA_TASK_ASSIGN))
	        	rv.setTextViewText(R.id.sfa_task_widget_empty_view,
	        			DICConfig.getLabel("table_not_found") + " [apps_sfa_task_assign]");
	        	
	        if (companyName != null)
	        	rv.setTextViewText(R.id.sfa_task_widget_info, "  (" + companyName + ")");
	        else
	        	rv.setTextViewText(R.id.sfa_task_widget_info, " ");
	        rv.setTextViewText(R.id.sfa_task_widget_day, " " + DICConfig.getLabel("menu_activity_calendar"));
	        
	        // The intent will serve as a template for the intents filled in by the RemoteViewsFactory
	        Intent template = new Intent(context, TaskWidgetProvider.class);
	        // The action matches the check in onReceive, which routes clicks there.
	        template.setAction("talverix.android.apps.modules.sfa.widget.TASKS_ACTION");
	        
	        template.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
	        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
	        
	        // Request code 0 with FLAG_UPDATE_CURRENT means every widget shares one PendingIntent,
	        // whose extras come from the last widget in the loop.
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, 
	                                               template, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        // Set the PendingIntent template as the PendingIntent for the ListView
	        // When any item is clicked, this intent template will be filled 
	        // in by specific values and the onReceive() be invoked
	        rv.setPendingIntentTemplate(R.id.sfa_task_widget_listview, pendingIntent);
	        
	        // Posts the rebuilt views for this widget id.
	        appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
	}
	
	/**
	 * An inner class, so it reaches widgetManager and providerName on the receiver instance that
	 * created it.
	 */
	private class TaskDataObserver extends ContentObserver
	{

		public TaskDataObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Only marks the list data as stale for every widget of this provider. The
			// RemoteViewsFactory does the actual reload.
			widgetManager.notifyAppWidgetViewDataChanged(
					widgetManager.getAppWidgetIds(providerName),
					R.id.sfa_task_widget_listview);
		}
		
	}
}
