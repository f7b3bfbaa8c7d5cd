/*
 * Shows the Google Play services error dialog for the code in the launching intent's "resultCode"
 * extra. The activity builds the dialog and hands it to a DialogFragment. It also stores the code
 * in the fragment's arguments, so a recreated fragment can rebuild the dialog without the
 * reference it was given.
 */
package talverix.android.tracking;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayServicesMissingActivity extends Activity	{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int errorCode = getIntent().getExtras().getInt("resultCode");

		// Only on first creation; after a configuration change the fragment manager restores the
		// existing dialog fragment, and showing another would stack a second copy.
		if (savedInstanceState == null) {
			showPlayServicesDialog(errorCode);
		}
	}

	public static class MissingPlayServicesDialog extends DialogFragment
	{
		private Dialog dialog = null;

		public void setDialog(Dialog dlg)
		{
			dialog = dlg;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// A recreated fragment has lost the dialog passed to setDialog, so it rebuilds one
			// from the saved result code.
			if (dialog == null && getArguments() != null) {
				dialog = GooglePlayServicesUtil.getErrorDialog(getArguments().getInt("resultCode"), getActivity(), 0);
			}
			return dialog;
		}
	};

	private void showPlayServicesDialog(int errorCode) 
	{
		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 0);

		if (dialog != null) {
			MissingPlayServicesDialog frag = new MissingPlayServicesDialog();

			frag.setDialog(dialog); 

			Bundle args = new Bundle();
			args.putInt("resultCode", errorCode);
			frag.setArguments(args);

			frag.show(getFragmentManager(), "LocationSample");
		}
	}
}
