/*
 * Shows or hides one question group's layout on each tap of its icon, and swaps the icon image to
 * match the new state.
 */
package talverix.android.apps.modules.sfa;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import talverix.android.apps.R;

/**
 * The toggle icon of a question group shows or hides the group's questions.
 */
class GroupToggleListener implements View.OnClickListener {

	final SurveyActivity activity;
	final LinearLayout layout;

	GroupToggleListener(SurveyActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		// The layout's own visibility is the state, so no flag is kept; any value other than
		// VISIBLE, GONE included, means this tap expands.
		boolean expand = layout.getVisibility() != View.VISIBLE;
		layout.setVisibility(expand ? View.VISIBLE : View.GONE);
		((ImageView) v).setImageResource(expand ? R.drawable.ic_icon_survey_group_close
				: R.drawable.ic_icon_survey_group_open);
	}
}
