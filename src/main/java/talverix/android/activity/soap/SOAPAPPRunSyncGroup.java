/*
 * Synchronizes the tables named in the intent with the server through
 * SoapServerClient.uploadPlusDownload, then returns RESULT_OK to the caller. onCreate reads the
 * "tables" array and the optional "script" extra, checks the connection and starts the
 * BaseActivity process. run performs the sync, and onProcessFinished shows any error or finishes.
 * onDestroy resumes automatic synchronization on the cron service each time the activity is
 * destroyed.
 */
package talverix.android.activity.soap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import talverix.android.activity.BaseActivity;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.service.CronTaskManager;
import talverix.android.service.ServiceManager;
import talverix.android.soap.SoapServerClient;

import java.util.Arrays;

public class SOAPAPPRunSyncGroup extends BaseActivity {
	
	private CronTaskManager cronService ;
	private String[] tables;
	private mainApplication application;
	private String script;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		application = (mainApplication)getApplicationContext();
		cronService = ServiceManager.getInstance(this).getCronService();
		
		if (getIntent().getExtras() != null) {
			tables = getIntent().getExtras().getStringArray("tables");
			script = getIntent().getExtras().getString("script");
		}
		// Without a tables extra there is nothing to sync, so a toast is shown and the activity
		// closes.
		if (tables == null) {
			Toast.makeText (this, "No tables especified to sync",
					Toast.LENGTH_LONG).show();
			finish ();
		} else {
			try {
				// If the connection cannot be ensured, or the check throws, a dialog is shown and
				// no sync is started.
				if (!application.ensureConnected()) {
					LogUtils2.showInfoDialog(this, getString(R.string.message_warning), getString(R.string.no_settings_defined), true);
					return;
				}
				setTitle ("Synchronize " + Arrays.asList (tables));
			} catch (Exception e) {
				LogUtils2.showError(this, "Unable to connect to database", e, true);
				return;
			}
			startSync ();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including the early exits from onCreate.
		this.cronService.resumeAutomaticSynchronization("SOAPAPPSyncGroup.onDestroy");
	}
	
	private void startSync () {
		getListener().updateMessage(application.getConnectionInfo(), "Sync " + Arrays.asList (tables));
		startProcess();
	}

	@Override
	public void run () {
		try {
			new SoapServerClient (application, getListener()).uploadPlusDownload(tables, script);
		} catch (Throwable t) {
			setError(t);
		} finally {
			endProcess ();
		}
	}

	@Override
	public void onProcessFinished () {
		if (getError () != null) {
			LogUtils2.showError(this, "end", getError(), true);
		} else {
			LogUtils2.logDebug (this, "end", "Finishing group sync on " + Arrays.asList (tables));
			// RESULT_OK with an empty intent is set only on success; the error path leaves the
			// result unset.
			setResult (Activity.RESULT_OK, new Intent ());
			finish();
		}
	}
	
}
