package talverix.android.apps.barcode;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Handles accepting this screen. 
 */
class OkClickListener implements View.OnClickListener {
    QRCodeActivity owner;
    Activity activity;

    OkClickListener(QRCodeActivity owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
		// return an OK result to the caller
		activity.setResult(Activity.RESULT_OK,new Intent());
		activity.finish();
	}	
}
