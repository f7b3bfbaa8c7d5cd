/*
 * Spinner listener that starts a new LoadDistributionTask on the fragment for each selection.
 * Position 0 sends period 5 and positions 1 to 4 send their own number, in the order of the
 * spinner items. Any other position, or a cleared selection, does nothing.
 */
package talverix.android.apps.widget;

import android.view.View;
import android.widget.AdapterView;

class PeriodSelectedListener implements AdapterView.OnItemSelectedListener{
	
	final ExpenseDistributionFragment fragment;
	
	PeriodSelectedListener(ExpenseDistributionFragment fragment){
		this.fragment=fragment;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos,
			long id) {
		switch(pos){
		case 0:
			fragment.new LoadDistributionTask().execute(new Integer[]{5});
			break;
		case 1:
			fragment.new LoadDistributionTask().execute(new Integer[]{1});
			break;
		case 2:
			fragment.new LoadDistributionTask().execute(new Integer[]{2});
			break;
		case 3:
			fragment.new LoadDistributionTask().execute(new Integer[]{3});
			break;
		case 4:
			fragment.new LoadDistributionTask().execute(new Integer[]{4});
			break;
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
	
}
