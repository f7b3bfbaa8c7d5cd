/*
 * Toggles an error dialog's stack-trace pane. Each click reads the pane's visibility to choose
 * which cross-fade to run, and relabels the button to name the next action.
 */
package talverix.android.apps.log;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.util.CrossFader;

final class DetailToggleListener implements View.OnClickListener {
	final ScrollView   detailView;
	final Button       toggleButton;
	final CrossFader   expandAnimation;
	final CrossFader   collapseAnimation;

	// Constructor
	DetailToggleListener(ScrollView detailView, Button toggleButton, CrossFader expandAnimation, CrossFader collapseAnimation) {
		this.detailView        = detailView;
		this.toggleButton      = toggleButton;
		this.expandAnimation   = expandAnimation;
		this.collapseAnimation = collapseAnimation;
	}

	// Click
	@Override
	public void onClick(View v) {
		// GONE means collapsed, so the button switches to the hide label and the expand fade
		// plays; any other visibility collapses the pane.
		if (detailView.getVisibility() == View.GONE) {
			toggleButton.setText(DICConfig.getLabel("action_hide_detail"));
			expandAnimation.start();
		} else {
			toggleButton.setText(DICConfig.getLabel("action_view_detail"));
			collapseAnimation.start();
		}
	}
}
