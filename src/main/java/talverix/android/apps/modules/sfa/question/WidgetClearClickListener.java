/*
 * Click handler that delegates to the wrapped widget's clear(), so one clear button works with any
 * QuestionWidget.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

final class WidgetClearClickListener implements View.OnClickListener
{
	final QuestionWidget widget;
	
	WidgetClearClickListener(QuestionWidget p_widget)
	{
		widget = p_widget;
	}
	
	@Override
	public void onClick(View v) {
		widget.clear();
	}
}
