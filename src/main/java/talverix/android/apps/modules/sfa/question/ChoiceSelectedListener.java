/*
 * Each time the selection in a list widget changes, the key of the chosen item becomes the
 * question's value.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.apps.sql.SQLChoice;

final class ChoiceSelectedListener implements AdapterView.OnItemSelectedListener
{
	final Question	question;

	ChoiceSelectedListener(Question question)
	{
		this.question = question;
	}

	public void onItemSelected(AdapterView parent, View v, int position, long id)
	{
		// The adapter must hold SQLChoice items, or this cast fails.
		SQLChoice choice = (SQLChoice)parent.getItemAtPosition(position);
		question.setValue(choice.getKey());
	}

	/**
	 * When nothing is selected, the question's value is left unchanged.
	 */
	public void onNothingSelected(AdapterView parent) {}
}
