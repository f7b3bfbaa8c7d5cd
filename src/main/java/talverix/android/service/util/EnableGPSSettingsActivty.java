/*
 * Shows a non-cancelable alert asking the user to turn on location. Its positive button opens the
 * system location settings, and its negative button closes the dialog and this activity. The
 * activity has no layout of its own, so the dialog fragment and its two listener classes carry the
 * whole interaction.
 */
package talverix.android.service.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import talverix.android.market.R;

public class EnableGPSSettingsActivty extends Activity {

	public static class GpsDialogFragment extends DialogFragment {
		public GpsDialogFragment() {
		}
		
		public static GpsDialogFragment newInstance() {
			return new GpsDialogFragment();
		}
		
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setMessage(R.string.map_gps_enable)
	               .setCancelable(false)
	               .setPositiveButton(R.string.action_gps, new GpsSettingsListener(this))
	               .setNegativeButton(R.string.action_cancel, new GpsCancelListener(this))
	               ;
	        return builder.create();
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the dialog fragment itself, so showing a new
		// one here would stack a second copy.
		if (savedInstanceState != null) {
			return;
		}
		DialogFragment dialog = GpsDialogFragment.newInstance();
		dialog.show(getFragmentManager(),"dialog");
	}
}
