/*
 * Runs when the list's slide-out animation ends: slides the list back in, reloads the saved
 * printers from the database, puts adapter2 back on the list, switches taps to
 * PrinterClickListener through setUpList and has the options menu rebuilt.
 */
package talverix.android.activity.printers.manager;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import talverix.android.market.R;

class SlideAnimationListener implements Animation.AnimationListener {
	final SavedPrinterListFragment fragment;
	
	SlideAnimationListener(final SavedPrinterListFragment fragmentIn) {
		fragment = fragmentIn;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.listView2.startAnimation(AnimationUtils.loadAnimation(fragment.printerActivity, R.anim.slide_from_right));
		
		fragment.adapter2.onDataChanged();
		fragment.listView2.setAdapter(fragment.adapter2);
		
		fragment.setUpList(); 
		fragment.printerActivity.invalidateOptionsMenu();
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {}
	
	@Override
	public void onAnimationStart(Animation animation) {}
}
