/*
 * Handles a tap on a day cell by opening a dialog that lists that day's event groups in an
 * expandable list. The dialog is titled with the day's date in the user's date format. Up to three
 * buttons are added, each only when the user holds the matching authorization: new event, new
 * visit and new customer. Their listeners reach the day and the activity through this object.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.app.AlertDialog;
import android.view.View;

import talverix.android.apps.activity.user.UserAuthorizations;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.sql.SQLBean;

import java.util.ArrayList;

class DayClickListener implements View.OnClickListener {
    final DayButton day;
    final CalendarActivity activity;
    /**
     * Holds the groups that DayButton built for this day, not the flat item list.
     */
    final ArrayList events;

    DayClickListener(
            DayButton day, CalendarActivity activity, ArrayList events) {
        this.day = day;
        this.activity = activity;
        this.events = events;
    }

    @Override
		public void onClick(View view) {
			AlertDialog alertdialog = new AlertDialog.Builder(day.getContext()).create();

			alertdialog.setCanceledOnTouchOutside(true);
			alertdialog.setView(activity.createExpandableList(events, alertdialog, true));
			alertdialog.setTitle(SQLBean.getUserDateFormat().format(day.date.getTime()));
 
			// Each check uses the activity's user and login codes with its own authorization key.
			// If none is granted, the dialog shows only the list.
			if(UserAuthorizations.checkAuthorized(activity, activity.getUserCode2(),activity.getLoginCode(),"survey_new_assign"))
				alertdialog.setButton(AlertDialog.BUTTON_POSITIVE, DICConfig.getLabel("survey_action_new_event"),
						new NewEventClickListener(this));
			if(UserAuthorizations.checkAuthorized(activity, activity.getUserCode2(),activity.getLoginCode(),"survey_new_visit"))
				alertdialog.setButton(AlertDialog.BUTTON_NEGATIVE, DICConfig.getLabel("survey_action_new_visit"),
						new NewVisitClickListener(this));
			if(UserAuthorizations.checkAuthorized(activity, activity.getUserCode2(),activity.getLoginCode(),"cart_new_customer"))
				alertdialog.setButton(AlertDialog.BUTTON_NEUTRAL, DICConfig.getLabel("action_new_customer"),
						new NewCustomerClickListener(this));
			alertdialog.show();
			
		}
    
}
