/*
 * Drives a home-screen widget that lists action buttons from the widget buttons table. onUpdate
 * gives each widget instance a collection backed by ButtonWidgetService and a broadcast template
 * aimed back at this provider. A tapped button's fill-in extras arrive in onReceive, which loads
 * the matching trigger event and hands it to ActionsService. A static content observer, registered
 * in onEnabled and removed in onDisabled, tells the widgets to reload their list when the buttons
 * table changes, and every broadcast ends with a refresh of all widgets.
 */
package talverix.android.apps.action.widget;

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

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.R;
import talverix.android.apps.action.ActionsService;
import talverix.android.apps.action.TriggerEvent;
import talverix.android.apps.action.TriggerEventLoader;
import talverix.android.apps.config.DICConfig;

public class ButtonWidgetProvider extends AppWidgetProvider {
	/**
	 * Set in onEnabled and read by the observer in onChange, so the observer depends on the
	 * provider instance that registered it.
	 */
	private ComponentName    widgetComponent;
	private AppWidgetManager appWidgetManager;
	/**
	 * Static so it is shared across provider instances; null means no observer is registered.
	 */
	private static WidgetButtonsObserver widgetObserver;
	private Handler handler = new Handler();
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		ContentResolver contentResolver = context.getContentResolver();
		appWidgetManager = AppWidgetManager.getInstance(context);
		widgetComponent = new ComponentName(context, ButtonWidgetProvider.class);
		
		// The null check keeps the provider from registering a second observer on the buttons
		// table.
		if (widgetObserver==null){
			widgetObserver = new WidgetButtonsObserver(handler);
			// The true flag also reports changes to URIs below the table URI.
			contentResolver.registerContentObserver(Constants.TABLE_SYS_WIDGET_BUTTONS, true, widgetObserver);
		}
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		if (widgetObserver!=null){
			context.getContentResolver().unregisterContentObserver(widgetObserver);
			// Clearing the field lets a later onEnabled register a new observer.
			widgetObserver = null;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Only the button broadcast built from the template in onUpdate triggers actions; any
		// other broadcast goes straight to the refresh below.
		if (intent.getAction().equals("com.example.android.taskwidget.BUTTON_ACTION")) {
			try{
				String actionCode = intent.getStringExtra("talverix.android.apps.action.widget.EXTRA_ACTION");
				// A missing sequence number reads as -1; these extra keys match the ones the item
				// fill-in intent sets in ButtonWidgetService.
				int seqno = intent.getIntExtra("talverix.android.apps.action.widget.EXTRA_SEQNO",-1);
				TriggerEvent event = TriggerEventLoader.loadWidgetEvent(context, actionCode, seqno);
				Intent intentActions = new Intent(context, ActionsService.class);
				intentActions.putExtra("tasks", event);
				context.startService(intentActions);
			}
			catch(Exception e){
				// A failure while loading or starting the event is printed and does not stop the
				// refresh that follows.
				e.printStackTrace();
			}
		}
		
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// First asks each widget's collection to run onDataSetChanged again, then rebuilds the
		// widget frames through onUpdate.
		manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(new ComponentName(context, ButtonWidgetProvider.class)), R.id.button_view);
		onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, ButtonWidgetProvider.class)));
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int appWidgetId : appWidgetIds) {
			String userCode = DbmsProvider.getPosUserCode(context);		
			Intent intent = new Intent(context, ButtonWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// When intents are compared, the extras are ignored, so we need to embed the extras  into the data so that the extras will not be ignored
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			RemoteViews remoteViews = new RemoteViews(
					context.getPackageName(), R.layout.actions_widget_layout_button);

			remoteViews.setRemoteAdapter(R.id.button_view, intent);
			remoteViews.setTextViewText(R.id.widget_info, " "+DICConfig.getLabel("widget_buttons_header"));
			if (userCode!=null)
				remoteViews.setTextViewText(R.id.sfa_task_user, "  ("+userCode+")");
			else
				remoteViews.setTextViewText(R.id.sfa_task_user, " ");
			
			// Without the table, the list is replaced by an empty view naming the missing table
			// and no click template is set.
			if(!Constants.existsTable(context.getContentResolver(), Constants.TABLE_SYS_WIDGET_BUTTONS)){
				remoteViews.setTextViewText(R.id.action_buttons_empty_view, DICConfig.getLabel("table_not_found")+" [apps_sys_widget_buttons]");
				remoteViews.setEmptyView(R.id.button_view, R.id.action_buttons_empty_view);
			}
			else{
				// Individual items of a collection cannot set up their own pending intents, so the collection as a whole sets up a pending intent template
				Intent textIntent = new Intent(context, ButtonWidgetProvider.class);
				textIntent.setAction("com.example.android.taskwidget.BUTTON_ACTION");
				textIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
				// Extras are ignored when pending intents are matched, so every widget shares this
				// request-code-0 broadcast, and FLAG_UPDATE_CURRENT rewrites its extras with the
				// latest widget id.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, textIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setPendingIntentTemplate(R.id.button_view, pendingIntent);
			}
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}

	/**
	 * Refreshes the widget when the buttons table changes
	 *  
	 */
	private class WidgetButtonsObserver extends ContentObserver {
		public WidgetButtonsObserver(Handler h) {
			super(h);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Only the collection data is invalidated; the frame built in onUpdate stays as it is.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(widgetComponent), R.id.button_view);
		}
	}
}
