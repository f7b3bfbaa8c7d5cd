/*
 * Shows the APK-version error screen for the current connection. The action bar carries the
 * connection info as its title and the connection's display name as its subtitle. On a fresh start
 * it first checks whether installs from non-market apps are allowed. If they are not, a dialog
 * offers to open settings or cancel. Otherwise an ErrorFragment fills the content area with its
 * error key set to ERROR_ON_APKVERSION.
 */
package talverix.android.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.os.Bundle;

import talverix.android.mainActivity;
import talverix.android.mainApplication;

public class APKErrorActivity extends Activity {
	private mainApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (mainApplication) getApplicationContext();
		// create action bar
		ActionBar bar = this.getActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		this.setTitle(application.getConnectionInfo());
		bar.setSubtitle(application.getConnection().getDisplayName());
		
		/*
		 * inject content   
		 */
		if (savedInstanceState == null) {
			// Content is injected only on first creation, because a recreated activity gets its
			// fragment back from the fragment manager.
			if (! application.getSettings().isInstallNonMarketAppsEnabled(getContentResolver())) {
				new AlertDialog.Builder(this)
				.setMessage("Please enable installation from non market apps")
				.setPositiveButton("Open settings", new OpenSettingsListener(this))
				.setNegativeButton("Cancel", new CancelListener(this))
				.create().show();
			} else {
				// inject fragment and error content  
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				Bundle bundle = getIntent().getExtras(); 
				// The intent's extras become the fragment arguments, and this key selects the
				// APK-download branch of ErrorFragment.onViewCreated.
				bundle.putString("error-key", talverix.android.mainActivity.ErrorType.ERROR_ON_APKVERSION.toString());
				transaction.replace(android.R.id.content, ErrorFragment.newInstance(bundle), BlankFragment.FRAGMENT_TAG);				
				transaction.commit();
			}
		}
	}
}
