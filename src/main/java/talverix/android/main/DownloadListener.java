/*
 * Click handler that starts the APK download by calling the error fragment's downloadApk.
 */
package talverix.android.main;

import android.view.View;

class DownloadListener implements View.OnClickListener {
	final ErrorFragment fragment;
	
	DownloadListener(ErrorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.downloadApk();
	}
}
