/*
 * Builds one calendar event row in code and fills it from an event item. The constructor creates
 * all child views and arranges them by screen width. On wide screens the customer, task name and
 * description sit beside the time inside the top row; on narrow screens they are stacked below it.
 * setData then writes an item's values into those views. It also stores the date and customer that
 * the optional new-assignment button reads through AssignClickListener, so setData must run before
 * that button is clicked.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.apps.activity.user.UserAuthorizations;
import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.util.SystemInfo;
import talverix.android.font.FontUtils;

import java.util.Calendar;

public class CalendarEventView extends LinearLayout {
	/**
	 * The three purples tint the rating bar layers: light for empty stars, medium for partial
	 * stars and deep for full stars.
	 */
	public static final int DEEP_PURPLE = Color.parseColor("#673AB7");
	public static final int MEDIUM_PURPLE = Color.parseColor("#9575CD");
	public static final int LIGHT_PURPLE = Color.parseColor("#D1C4E9");
	
	private TextView customerView;
	private TextView taskNameView;
	private ImageView typeIcon;
	private TextView descView;
	private Activity activity;
	private TextView dateTimeView;
	private RatingBar ratingBar;
	private TextView taskCodeView;
	private TextView timeView;

	public CalendarEventView(Activity activity, boolean extended) {
		super(activity);
		// This flag drives every size choice below: narrow screens get 1dp instead of 2dp spacing,
		// 12sp instead of 14sp text, and a stacked layout.
		boolean smallScreen = SystemInfo.isDisplayWidthLessThan(activity.getWindowManager(), 600);
		// Converts 16dp to pixels for the left padding only; the right side uses padding2, so the
		// row is inset mostly on the left.
		int padding6 =  (int) TypedValue.applyDimension(
			    TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
		int padding2 =  (int) TypedValue.applyDimension(
			    TypedValue.COMPLEX_UNIT_DIP, smallScreen ? 1 : 2, activity.getResources().getDisplayMetrics());
		setPadding(padding6, 0, padding2, 0);
		setOrientation(VERTICAL);
		this.activity = activity;
		dateTimeView = new TextView(activity);
		timeView = new TextView(activity);
		typeIcon = new ImageView(activity);
		customerView = new TextView(activity);
		taskNameView = new TextView(activity);
		descView = new TextView(activity);
		taskCodeView = new TextView(activity);
		ratingBar = new RatingBar(activity, null, android.R.attr.ratingBarStyleSmall);
		// The task name is drawn one sp larger than the other texts, for example 15sp against 14sp
		// on a wide screen.
		float textSize = smallScreen ? 12 : 14;
		dateTimeView.setPadding(padding2 * 2, padding2, padding2 * 2, padding2);
		dateTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		customerView.setPadding(padding2 * 2, padding2, padding2 * 5, padding2);
		customerView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
		taskNameView.setPadding(padding2 * 2, padding2, padding2 * 2, padding2);
		taskNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 1);
		descView.setPadding(padding2 * 2, padding2, padding2 * 5, padding2);
		descView.setTypeface(FontUtils.loadTypeface(activity, "Roboto-Light"));
		descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		taskCodeView.setGravity(Gravity.RIGHT);
		taskCodeView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
		taskCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		timeView.setPadding(padding2 * 2, padding2, padding2 * 2, padding2);
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		ratingBar.setNumStars(5);
		// Five stars over a maximum of 100 means each star covers 20 progress units, so a progress
		// of 50 shows two and a half stars.
		ratingBar.setMax(100);
		LayerDrawable stars =(LayerDrawable) ratingBar.getProgressDrawable();
		stars.getDrawable(0).setColorFilter(LIGHT_PURPLE, PorterDuff.Mode.SRC_ATOP); // for empty stars
		stars.getDrawable(1).setColorFilter(MEDIUM_PURPLE, PorterDuff.Mode.SRC_ATOP); // for partial stars
		stars.getDrawable(2).setColorFilter(DEEP_PURPLE, PorterDuff.Mode.SRC_ATOP); // for full stars
		// Kept in a field because setData shows or hides this comment box per item.
		commentView = new TextView(activity);
		commentView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
		commentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		commentView.setPadding(padding2 * 3, padding2 * 3, padding2 * 3, padding2 * 3);
		commentView.setBackgroundResource(R.drawable.round_border_darkgray);
		LinearLayout dateTimeLayout = new LinearLayout(activity);
		dateTimeLayout.setGravity(Gravity.LEFT);
		dateTimeLayout.setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, padding2 * 2, 0, 0);
		// The new-assignment button is added only when the host is a CalendarActivity and the user
		// holds the survey_new_assign authorization. When added, it is placed first in the top
		// row, before the type icon.
		if (activity instanceof CalendarActivity) {
			CalendarActivity ca = (CalendarActivity) activity;
			if (UserAuthorizations.checkAuthorized(this.activity, ca.getUserCode2(), ca.getLoginCode(), "survey_new_assign")) {
				ImageView addAssignBtn = new ImageView(activity);
				addAssignBtn.setImageResource(R.drawable.ic_sfa_new_action);
				addAssignBtn.setOnClickListener(new AssignClickListener(this, ca));
				dateTimeLayout.addView(addAssignBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		}
		dateTimeLayout.addView(typeIcon, params);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.setMargins(0, padding2 * 2, padding2 * 2, 0);
		dateTimeLayout.addView(dateTimeView, params1);
		// Wide layout: the customer, task and description column joins the top row to the right of
		// the time.
		if (!smallScreen) {
			LinearLayout custLayout = new LinearLayout(activity);
			custLayout.setOrientation(VERTICAL);
			if (extended)
				custLayout.addView(customerView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			custLayout.addView(taskNameView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			custLayout.addView(descView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dateTimeLayout.addView(custLayout);
		}
		LinearLayout countersLayout = new LinearLayout(activity);
		countersLayout.setPadding(padding2, padding2, padding2, padding2);
		countersLayout.setGravity(Gravity.RIGHT);
		countersLayout.setOrientation(VERTICAL);
		countersLayout.addView(ratingBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		countersLayout.addView(taskCodeView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setPadding(padding2 * 2, padding2, padding2 * 2, padding2);
		mainLayout.setOrientation(HORIZONTAL);
		// Zero width with weight 1 lets dateTimeLayout take all horizontal space left after
		// timeView and countersLayout take their wrapped widths.
		mainLayout.addView(dateTimeLayout, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mainLayout.addView(timeView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mainLayout.addView(countersLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.addView(mainLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Narrow layout: the same three texts are added directly to this vertical view under the
		// top row. The customer name again appears only when extended is true.
		if (smallScreen) {
			if (extended)
				this.addView(customerView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.addView(taskNameView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.addView(descView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		// The comment box is always the last child and spans the full width; setData collapses it
		// when there is no comment.
		this.addView(commentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * These fields are package-private so AssignClickListener can read the values that setData
	 * stores.
	 */
	TextView commentView;
	String assignCustomer;
	Calendar assignDate;

	public void setData(CalendarEventItem item) {
		Calendar date = Calendar.getInstance();
		// assign_date is read as epoch milliseconds, so a missing or non-numeric value makes
		// Long.parseLong throw.
		date.setTimeInMillis(Long.parseLong(item.getValue("assign_date")));
		
		// Shows the 24-hour time with two digits each, for example 9:05 becomes "09:05".
		dateTimeView.setText(String.format("%02d:%02d", date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE)));
		dateTimeView.setBackgroundResource(CalendarEventItem.getStarBorderRes(item.getStatusCode()));
		typeIcon.setImageResource(item.isStandardType() ? R.drawable.ic_icon_survey_type_manual : R.drawable.ic_icon_survey_type_automatic);
		// The SPANNABLE buffer type is what makes the cast to Spannable below succeed.
		taskNameView.setText(item.getValue("task_name"), TextView.BufferType.SPANNABLE);
		customerView.setText(item.getValue("customer_name"));
		assignDate = item.getDate();
		assignCustomer = item.getValue("assign_customer");
		taskCodeView.setText(item.getValue("task_code"));
		descView.setText(item.getValue("assign_desc"));
		// A null or empty comment sets the box to GONE, so it takes no space in the row.
		if (item.getValue("assign_coment") != null && item.getValue("assign_coment").length() > 0) {
			commentView.setText(item.getValue("assign_coment"));
			commentView.setVisibility(VISIBLE);
		} else
			commentView.setVisibility(GONE);
		// Missed, assigned and postponed events get the whole task name struck through.
		if (item.isMissed() || item.isAssigned() || item.isPostponed()) {
			Spannable text = (Spannable) taskNameView.getText();
			text.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			taskNameView.setText(text);
		}
		String assignTime = item.getValue("assign_time");
		if (assignTime != null) {
		    // assign_time is treated as a count of minutes: 135 gives 2 hours and 15 minutes,
		    // shown as "02:15". A null value leaves the view blank.
		    long val = Long.parseLong(assignTime);
		    int hours = (int) Math.floor((float) val / 60);
		    int minutes = (int) val % 60;
		    String time = String.format("%02d:%02d", hours, minutes);
		    timeView.setText(time);
		} else
			timeView.setText("");
		ratingBar.setProgress(item.getProgressPercent());
		// A missed event still shows its progress, but its rating bar is disabled.
		if (item.isMissed())
			ratingBar.setEnabled(false);
		else
			ratingBar.setEnabled(true);
	}
}
