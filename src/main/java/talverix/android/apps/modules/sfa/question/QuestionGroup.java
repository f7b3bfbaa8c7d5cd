/*
 * A collapsible group of questions, opened or closed by its checked state. The constructor links
 * each member question back to the group. When the state changes, the panel is shown or hidden and
 * the icon is swapped. If the survey is editable, members are enabled on open, and reset and
 * disabled on close.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.apps.modules.sfa.SurveyActivity;

public class QuestionGroup extends QuestionBase
{
	public QuestionGroup(SurveyActivity act, LinearLayout panel, TextView text, ImageView image, String label, String tooltip, Question[] questions)
	{
		super(act, label, tooltip);
		attachTextView(text);
		this.layout = panel;
		this.image = image;
		this.questions = questions;
		// A null array is accepted and gives a group with no members.
		if (questions != null)
			for (Question question: questions) {
				question.setGroup(this);
			}
	}

	@Override
	public void valueChanged(boolean isChecked)
	{
		layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		image.setImageResource(isChecked ? R.drawable.ic_icon_survey_group_close : R.drawable.ic_icon_survey_group_open);
		if (m_act.isEditable() && 
				questions != null)
			for (Question question: questions)
			{
				// Collapsing resets each member's UI data, so hidden questions do not keep what
				// was entered.
				if (!isChecked) 		// collapsing
					question.resetUIData();
				question.setUIEnabled(isChecked);
			}
	}

	@SuppressWarnings("unused") private ImageView		image;
	@SuppressWarnings("unused") private LinearLayout	layout;
	@SuppressWarnings("unused") private Question[]		questions;
}
