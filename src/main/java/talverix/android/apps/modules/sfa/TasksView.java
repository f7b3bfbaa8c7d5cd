package talverix.android.apps.modules.sfa;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Scrolling container of the survey's question groups; LoaderTask fills it.
 */
class TasksView extends ScrollView {

	final SurveyActivity activity;

	TasksView(Context context, SurveyActivity activity) {
		super(context);
		this.activity = activity;
		setFillViewport(true);
	}
}
