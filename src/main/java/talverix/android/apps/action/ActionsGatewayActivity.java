/*
 * Runs a trigger action that needs an Activity and then hands the event back to ActionsService.
 * onCreate takes the TriggerEvent from the "tasks" extra and lets its current action execute only
 * on a fresh start, so recreation does not run the action twice.
 */
package talverix.android.apps.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import talverix.android.apps.actions.types.AbstractAction;

public class ActionsGatewayActivity extends Activity {
	private TriggerEvent event;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			event = (TriggerEvent) extras.getParcelable("tasks");
			if (savedInstanceState == null) {
				AbstractAction action = event.getCurrentAction();
				action.executeInActivity(this);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 to 7 all count as completion: the result is recorded with no error, and
		// the event goes back to the service with skip_delay set so its loop can resume.
		switch (requestCode) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			Intent triggerIntent = new Intent(this, ActionsService.class);
			triggerIntent.putExtra("tasks", event);
			triggerIntent.putExtra("skip_delay", true);
			event.recordResult(this, event.getCurrentAction(), (Exception) null);
			startService(triggerIntent);
			finish();
		default:
			break;
		}
	}

}
