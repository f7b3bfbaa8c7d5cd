/*
 * Sends a tapped checkbox's new state back to the row view through updateValue, using the column
 * held by the owning CheckField.
 */
package talverix.android.blobview;

import android.view.View;

import talverix.android.log.LogUtils2;
import talverix.android.soap.parsers.objects.query.ChoiceItem;

class CheckClickListener implements View.OnClickListener
{
	final CheckField owner;

	CheckClickListener(CheckField owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) 
	{
		LogUtils2.logDebug(this, "setOnClickListener", " view="+v);
		// With choice options, the first option's value stands for checked and the second for
		// unchecked, so the list needs at least two entries; without options the strings true or
		// false are sent.
		if (owner.options != null)
		{
			String value = owner.isChecked() ?
					((ChoiceItem) owner.options.get(0)).getValue() :
					((ChoiceItem) owner.options.get(1)).getValue();
			owner.lookup.updateValue((TypedView) v, owner.column, value);
		}
		else
		{
			owner.lookup.updateValue((TypedView) v,
				owner.column, owner.isChecked() ? "true":"false");
		}
	}
}
