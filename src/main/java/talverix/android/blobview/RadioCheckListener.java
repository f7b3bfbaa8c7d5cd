/*
 * Reports a user's radio choice to the row view as the chosen option's value.
 */
package talverix.android.blobview;

import android.widget.RadioGroup;

import talverix.android.soap.parsers.objects.query.ChoiceItem;

class RadioCheckListener implements RadioGroup.OnCheckedChangeListener
{
	final RadioField owner;
	
	RadioCheckListener(RadioField owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Skips changes made while RadioField.setValue loads a row, and the -1 sent when the check
		// is cleared; the checked id doubles as the option index because RadioField assigns ids 0
		// to n-1.
		if (!owner.updating && checkedId != -1)
		{
			ChoiceItem selectedItem = ((ChoiceItem) owner.options.get(checkedId));
			owner.lookup.updateValue((TypedView) group, owner.column, selectedItem.getValue());
		}
	}
}
