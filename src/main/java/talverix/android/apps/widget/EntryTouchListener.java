/*
 * Touch handler for a row of the expense list. It reads the row position from the view's Integer
 * tag, passes it to the fragment's pie chart with the current distribution, invalidates the chart,
 * and returns false so the touch is not consumed.
 */
package talverix.android.apps.widget;

import android.view.MotionEvent;
import android.view.View;

class EntryTouchListener implements View.OnTouchListener{
	
	final ExpenseDistributionFragment.ExpenseListAdapter adapter;
	final ExpenseDistributionFragment fragment;
	
	EntryTouchListener(ExpenseDistributionFragment.ExpenseListAdapter adapter, ExpenseDistributionFragment fragment){
		this.adapter=adapter;
		this.fragment=fragment;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int position=(Integer)v.getTag();
		fragment.pieChart.setData(fragment.distribution,position);
		fragment.pieChart.invalidate();
		return false;
	}
	
}
