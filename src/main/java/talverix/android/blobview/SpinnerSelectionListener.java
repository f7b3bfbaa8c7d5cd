package talverix.android.blobview;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.soap.parsers.objects.query.ChoiceItem;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener 
{
	final SpinnerField spinner;
	/**
	 * Receives the update. SpinnerField passes itself for both arguments.
	 */
	final SpinnerField target;

	SpinnerSelectionListener(SpinnerField spinner, SpinnerField target)
	{
		this.spinner = spinner;
		this.target = target;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) 
	{
		// Selecting the index already held (loaded by setValue or last chosen) is not a user change, so no update is sent.
		if (spinner.selectedIndex != position)
		{
			ChoiceItem selectedItem = ((ChoiceItem) spinner.getItemAtPosition(position));
			spinner.lookup.updateValue(target, spinner.column, selectedItem.getValue());
			spinner.selectedIndex = position;
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
