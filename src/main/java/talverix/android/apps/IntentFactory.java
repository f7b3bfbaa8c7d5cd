/*
 * Static helpers that build intents for other screens and start them, each followed by the same
 * slide-left transition. Targets are addressed by class name inside this app's package through
 * createComponentIntent, and extras carry the SQL, titles, table lists or form values the target
 * reads. Launch failures do not propagate: where caught, a missing activity shows an install
 * prompt, and any other exception shows an error dialog.
 */
package talverix.android.apps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import talverix.android.apps.activity.info.TabInfoActivity;
import talverix.android.apps.activity.setup.TabSetupActivity;
import talverix.android.apps.hardware.nfc.TagWriterActivity;
import talverix.android.apps.log.LogUtils;

import java.util.HashMap;
import java.util.List;

public class IntentFactory {


	/**
	 * Starts the tab info screen with no extras and no result.
	 */
	public static void openTabInfo(Activity activity) {

        Intent i = new Intent(activity, TabInfoActivity.class);
		try {
            activity.startActivity(i);
			// overridePendingTransition has to follow startActivity directly to replace the
			// default animation for this launch.
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} catch (Exception ex) {
			LogUtils.showErrorDialog(activity, "handleIntentCoreMenu", ex, false);
		}
	}

	/**
	 * The tab extra names which setup tab to open; id is the request code handed back to the
	 * caller's onActivityResult.
	 */
	public static void openTabSetup(Activity activity, int id, String tab) {

		Intent i = new Intent(activity, TabSetupActivity.class);
		i.putExtra("tab", tab);
		try {
			activity.startActivityForResult(i, id);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} catch (Exception ex) {
			LogUtils.showErrorDialog(activity, "handleIntentTabSetup", ex, false);
		}
	}


	public static void openTagWriter(Activity activity, int id) {

		Intent i = new Intent(activity, TagWriterActivity.class);
		try {
			activity.startActivityForResult(i, id);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} catch (Exception ex) {
			LogUtils.showErrorDialog(activity, "handleIntentTabSetup", ex, false);
		}
	}

	public static Intent createComponentIntent(Context context, String component) {

		Intent i = new Intent();
		// The component pairs this app's package name with the given class name, so only
		// activities in this package resolve, and startActivity throws ActivityNotFoundException
		// otherwise.
		i.setComponent(new ComponentName(context.getPackageName(), component));
		return i;
	}

	/**
	 * Same result as createComponentIntent.
	 */
	public static Intent createIntent(Context context, String component) {
		return createComponentIntent(context, component);
	}

	/**
	 * Starts the module activity named by its class name, with the label as its title; for a
	 * result under id when forResult is set.
	 */
	public static void startModule(Activity activity, int id, String module, String title, boolean forResult) {

		Intent i = createComponentIntent(activity, module);
		i.putExtra("title", title);
		try {
			// With forResult false, id is unused and no result comes back.
			if (forResult) activity.startActivityForResult(i, id);
			else activity.startActivity(i);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} catch (Exception ex) {
			LogUtils.showErrorDialog(activity, "handleIntentModule", ex, false);
		}
	}


	/**
	 * Opens the core main menu activity by its class name in this package; a missing activity
	 * shows an install prompt.
	 */
	public static void openCoreMenu(Activity activity) {

		try {

            Intent i = createComponentIntent(activity, "talverix.android.mainActivity");
            activity.startActivity(i);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		} catch (android.content.ActivityNotFoundException anf) {
			LogUtils.showConfirmationDialog(activity, "handleIntentCoreMenu", 
					"Please, install Axional Mobile Core first", true);
		} catch (Exception ex) {
			LogUtils.showErrorDialog(activity, "handleIntentCoreMenu", ex, false);
		}
	}

    public static void startSyncTables(Activity activity, int id, String[] tables, boolean fullSync) {

        try {
            Intent i = createComponentIntent(activity, "talverix.android.activity.soap.SOAPAPPGetSyncTables");
            // A null table list leaves the extra unset; fullSync travels as sync_mode_group.
            if(tables != null) i.putExtra("tables", tables);
            i.putExtra("sync_mode_group", fullSync);
            activity.startActivityForResult(i, id);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        } catch (android.content.ActivityNotFoundException anf) {
            LogUtils.showConfirmationDialog(activity, "handleIntentCoreSyncTables",
                    "Please, install Axional Mobile Core first", true);
        } catch (Exception ex) {
            LogUtils.showErrorDialog(activity, "handleIntentCoreSyncTables", ex, false);
        }

    }

	/**
	 * Unlike startSyncTables, the tables and conditions extras are put even when null, and
	 * finishOnDone travels as finish_done.
	 */
	public static void startSyncTablesWithConditions(Activity activity, int id, String[] tables, String[] conds, boolean fullSync, boolean finishOnDone) {

		try {
			Intent i = createComponentIntent(activity, "talverix.android.activity.soap.SOAPAPPGetSyncTables");
			i.putExtra("tables", tables);
			i.putExtra("conditions", conds);
			i.putExtra("sync_mode_group", fullSync);
			i.putExtra("finish_done", finishOnDone);
			activity.startActivityForResult(i, id);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		} catch (android.content.ActivityNotFoundException anf) {
			LogUtils.showConfirmationDialog(activity, "handleIntentCoreSyncTables",
					"Please, install Axional Mobile Core first", true);
		} catch (Exception ex) {
			LogUtils.showErrorDialog(activity, "handleIntentCoreSyncTables", ex, false);
		}

	}


	public static void openQuery(Activity activity, String sql) {

		try {

			Intent i = createComponentIntent(activity, "talverix.android.activity.sqlite.SQLiteQueryActivity");
			i.putExtra("sql", sql);
			// Always requests the vertical view mode and starts without a result, unlike
			// openQueryWithTitle.
			i.putExtra("viewmode", "vertical");

			activity.startActivity(i);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		} catch (android.content.ActivityNotFoundException anf) {
			LogUtils.showConfirmationDialog(activity, "handleIntentCoreQuery", "Please, install WebStudio core first", true);
		} catch (Exception ex) {
			LogUtils.showErrorDialog(activity, "handleIntentCoreQuery", ex, false);
		}
	}

	public static void openQueryWithTitle(Activity activity, int id, String sql, String title, boolean vertical) {
		try {

			Intent i = createComponentIntent(activity, "talverix.android.activity.sqlite.SQLiteQueryActivity");
			i.putExtra("sql", sql);
			i.putExtra("title", title);
			// Without vertical, no viewmode extra is sent and the query screen uses its own
			// default.
			if(vertical) i.putExtra("viewmode", "vertical");
			activity.startActivityForResult(i, id);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		} catch (android.content.ActivityNotFoundException anf) {
			LogUtils.showConfirmationDialog(activity, "handleIntentCoreQuery", "Please, install Axional Mobile Core first", true);
		} catch (Exception ex) {
			LogUtils.showErrorDialog(activity, "handleIntentCoreQuery", ex, false);
		}
	}

	public static void openObjForm(Activity activity, int id, String dbms, String code, String cond, HashMap vars) {

		try {

			Intent i = createComponentIntent(activity, "talverix.android.activity.soap.SOAPOBJFormActivity");
			i.putExtra("dbms", dbms);
			i.putExtra("code", code);
			i.putExtra("cond", cond);
			// The HashMap travels as a Serializable extra, so its keys and values must be
			// serializable too.
			i.putExtra("vars", vars);

			activity.startActivityForResult(i, id);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		} catch (android.content.ActivityNotFoundException anf) {
			LogUtils.showConfirmationDialog(activity, "handleIntentCoreReport", "Please, install WebStudio core first", true);
		} catch (Exception ex) {
			LogUtils.showErrorDialog(activity, "handleIntentCoreReport", ex, false);
		}

	}

	/**
	 * Turns an implicit service intent into an explicit one: queryIntentServices lists matching
	 * services, and only when exactly one matches is its package and class set as the component on
	 * a copy that keeps the original action and extras. Zero matches, several matches or a null
	 * list give null.
	 */
	public static Intent resolveExplicitIntent(Context context, Intent implicitIntent) {

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
		Intent explicitIntent = null;

		if (resolveInfo == null || resolveInfo.size() != 1) {
			return null;
		}

		ResolveInfo serviceInfo = resolveInfo.get(0);

		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);

		// Create a new intent. Use the old one for extras and such reuse
		explicitIntent = new Intent(implicitIntent);

		// Set the component to be explicit
		explicitIntent.setComponent(component);

		// Prints the resolved intent to standard error before returning it.
		System.err.println(" explicitIntent " + explicitIntent);

		return explicitIntent;

	}

}
