/*
 * Question widget over a set of EAN status views keyed by code. Clearing puts every view back in
 * the warning state and asks the activity to delete the EANs recorded for this question. Enabling
 * or disabling changes only each view's icon.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

import talverix.android.apps.modules.sfa.SurveyActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class MultiEanField extends QuestionWidget
{
	MultiEanField(View view, HashMap items, SurveyActivity activity, Question question)
	{
		super(view);
		this.items = items;
		this.activity = activity;
		this.question = question;
	}
	
	@Override
	public void clear()
	{
		for (Map.Entry entry : (Set<Map.Entry>)items.entrySet())
			((ItemStatusView)entry.getValue()).showWarning();
		activity.deleteQuestionEans(question);
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		for (Map.Entry entry: (Set<Map.Entry>)items.entrySet())
			((ItemStatusView)entry.getValue()).icon.setEnabled(enabled);	
	}
	
	final HashMap items;
	final SurveyActivity activity;
	final Question question;
}
