package talverix.android.crontab.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows the message of a popup action (extra "extra_message") in a dialog; closing the dialog
 * finishes the screen with RESULT_OK.
 */
public class MessageActionPopupActivity extends Activity implements DialogInterface.OnDismissListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String message = getIntent().getStringExtra("extra_message");
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(message != null ? message : "")
				.setPositiveButton(android.R.string.ok, null)
				.create();
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		setResult(RESULT_OK);
		finish();
	}

}
