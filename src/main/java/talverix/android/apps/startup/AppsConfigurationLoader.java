package talverix.android.apps.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import talverix.android.apps.MainActivityBase;
import talverix.android.apps.action.widget.ButtonWidgetProvider;
import talverix.android.apps.modules.movements.widget.MovWidgetProvider;
import talverix.android.apps.modules.sfa.widget.TaskWidgetProvider;
import talverix.android.apps.upgrade.SchemaUpgrader;

/**
 * Startup checker that sets the trigger components by their tables and returns the three widget
 * providers to their manifest state when components are refreshed, and upgrades the schema in its
 * custom step.
 */
public class AppsConfigurationLoader extends AppStartupChecker {
	// updates application components according his current state 
	public AppsConfigurationLoader(MainActivityBase core) {
		super(core);
	}
	
	/** 
	* set actions by their tables and reset widgets
	 * @param context - A Context used to access the package manager
	 * @param loaderTask - A LoaderTask instance for which publishStep can be called to publish status 
	 */
	@Override
	protected void refreshComponents(Context context, LoaderTask loaderTask) {
		// This runs first; the three widget providers are then reset to their manifest state.
		applyComponentState(application, loaderTask, false); 			
		{
			System.err.println(" DEMO AppsConfigurationLoader  ");

			PackageManager packageManager = context.getPackageManager();
			ComponentName movCompName = new ComponentName(context, MovWidgetProvider.class);
			ComponentName taskCompName = new ComponentName(context, TaskWidgetProvider.class);
			ComponentName buttonCompName = new ComponentName(context, ButtonWidgetProvider.class);

			// DONT_KILL_APP keeps the running process alive while each provider is reset.
			packageManager.setComponentEnabledSetting(movCompName  ,
					PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
					PackageManager.DONT_KILL_APP);
			packageManager.setComponentEnabledSetting(taskCompName,
					PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
					PackageManager.DONT_KILL_APP);
			packageManager.setComponentEnabledSetting(buttonCompName,
					PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
					PackageManager.DONT_KILL_APP);
		}	}
	
	@Override
	protected StartupStatus checkCustomStep(LoaderTask loaderTask, StartupStatus status) {
		// The base step runs first and its status is ignored; the schema is upgraded after it, and
		// this override always returns null.
		super.checkCustomStep(loaderTask, status);
		SchemaUpgrader.upgradeSchema(application);
		return null;
	}


}
