/*
 * Shows a chart of one result set handed over through the application's result-set stack: start
 * pushes it before launching, onCreate peeks it without removing it, and onDestroy pops it once
 * the activity is finishing. On a cold restart the activity finishes at once and leaves the stack
 * untouched, and the Up button acts like Back with a slide-out transition.
 */
package talverix.android.activity.renders;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.graphics.ResultSetChartView;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;

public class RenderChannelChartActivity extends Activity {

	private mainApplication app;
	private Activity         activity;
	private String         title;
	private ExtendedResultSet resultSet;

	public static void start(Activity act, String title, ExtendedResultSet ers) {

		Intent i = new Intent(act, RenderChannelChartActivity.class);
		i.putExtra("title", title);
		((mainApplication) act.getApplicationContext()).pushResultSet(ers);
		act.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
		title = this.getIntent().getExtras().getString("title");
		activity = this;
		app = (mainApplication) this.getApplicationContext();

		// After a cold restart the activity closes without peeking, and onDestroy then skips the
		// pop as well.
		if (app.isColdRestart()) {
			finish();

		} else {
			setTitle(title);
			
			resultSet = app.peekResultSet();
			setContentView(new ResultSetChartView(activity, resultSet));
			
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		LogUtils2.logDebug(this, "onConfigurationChanged", "Configuration changed");
	
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		// Pops only when onCreate did not bail out on a cold restart, keeping the stack balanced,
		// and only when finishing: an instance recreated after a configuration change peeks the
		// same result set again.
		if (!app.isColdRestart() && isFinishing()) {
			app.popResultSetAndCloseIfNeed(this);
		}
		
	}

	@Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
	
}
