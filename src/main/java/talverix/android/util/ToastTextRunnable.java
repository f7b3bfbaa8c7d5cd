/*
 * Shows a toast with literal text, with long or short duration; DialogHelper posts it to the main
 * looper so Toast runs on the UI thread.
 */
package talverix.android.util;

import android.content.Context;
import android.widget.Toast;

final class ToastTextRunnable implements Runnable {

	final Context context;
	final String msg;
	final boolean longDuration;
	

	ToastTextRunnable(Context context, String msg, boolean longDuration) {
		super();
		this.context = context;
		this.msg = msg;
		this.longDuration = longDuration;
	}

	@Override
	public void run() {
		// A true longDuration selects LENGTH_LONG; false selects LENGTH_SHORT.
		Toast toast = Toast.makeText(context, msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
}
