/*
 * Base for activities that are their own background task. The subclass writes run, which the
 * shared ProgressController executes on a worker thread, and onProcessFinished, which is called on
 * the main thread after endProcess. The lifecycle hooks log each step and dismiss progress on
 * stop. The back key cancels the task, and the home button behaves as back.
 */
package talverix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.LinearLayout;

import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.progress.ProgressListener;

public abstract class BaseActivity extends Activity implements ProcessTask {

	private ProgressController controller;

    public BaseActivity() {
        super();
        // Built in the constructor rather than onCreate, so the controller exists before any
        // lifecycle callback; it takes this activity as both host and task, and its handler is
        // bound to the main looper.
        controller = new ProgressController(this);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils2.logDebug(this, "onStart", "root=" + isTaskRoot());
	}
	
	@Override
	protected void onRestart() {
		super.onRestart(); // Always call the superclass method first
        LogUtils2.logDebug(this, "onRestart", "called");
    }
	
	/**
	 * On each resume the application's updateTitle is called with this activity; the controller
	 * makes the same call when a process finishes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        LogUtils2.logDebug(this, "onResume", "called");
        ((mainApplication)getApplicationContext()).updateTitle(this);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
        LogUtils2.logDebug(this, "onPause", "called");
    }
	
	@Override
	protected void onStop() {
        controller.dismissProgress();
        super.onStop();
        LogUtils2.logDebug(this, "onStop", "called");
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils2.logDebug(this, "onKeyDown", "KEYCODE_BACK pressed");
            // Back cancels the task before the default handling: the worker is interrupted,
            // cancelled is set and the thread cleared, so a later endProcess finishes the activity
            // instead of posting onProcessFinished.
            getController().cancelProcess("KEYCODE_BACK pressed");
            return super.onKeyDown(keyCode, event);
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy(); // Always call the superclass method first
        LogUtils2.logMemory(this, "onDestroy", "called, setting content view to null to free resources and calling gc");
        // Replacing the content with an empty LinearLayout detaches the old view hierarchy before
        // the explicit gc request.
        setContentView(new LinearLayout(this));
        System.gc();
        LogUtils2.logMemory(this, "onDestroy", "*** gc called ***");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        LogUtils2.logDebug(this, "onActivityResult", "requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
    }

    @SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed, so the slide-right animation applies to the transition
		// that call starts; the home button reaches this too.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

    public void startProcess() {
        controller.startProcess();
    }

    public void endProcess() {
        controller.endProcess();
    }

    public void setError(Throwable t) {
        controller.setError(t);
    }

    public Throwable getError() {
        return controller.getError();
    }

    @Override
    public ProgressController getController() {
        return controller;
    }

    /**
     * Returns the same object as getController, since ProgressController is also the
     * ProgressListener.
     */
    @Override
    public ProgressListener getListener() {
        return controller;
    }
}
