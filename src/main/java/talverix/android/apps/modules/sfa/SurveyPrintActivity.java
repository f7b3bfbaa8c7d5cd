package talverix.android.apps.modules.sfa;

import talverix.android.apps.R;
import talverix.android.apps.modules.movements.MovementPrintActivity;

/**
 * Preview of a printed survey, built by SurveyActivity and passed as "print_buffers". The print
 * option sends it to the configured printer, as for a movement.
 */
public class SurveyPrintActivity extends MovementPrintActivity {
	{
		header = "menu_activity_calendar";
		headerIcon = R.drawable.ic_button_activity_calendar;
		printLabel = "action_print";
		filePrefix = "survey";
	}
}
