/*
 * Builds the calendar screen's content in place by swapping its children for one of five layouts.
 * These are a loading spinner, a sorted flat list with a barcode filter, a week header row over an
 * expandable list, a month grid of day buttons beside or above the list, and a search list with a
 * text field. The list, week, month and search builders create their new views before removing the
 * old ones. The list, and for the month view the grid too, are kept so that getListView,
 * getCalendarWidget, getListWrapper and getEvents can reach them later. Listeners built here hold
 * this view to reach the owning activity.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.modules.sfa.pager.CalendarEventAdapter;
import talverix.android.apps.modules.sfa.util.CalendarEventCursor;
import talverix.android.apps.util.SystemInfo;
import talverix.android.apps.widget.AutoResizeTextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings({
    "rawtypes", "unchecked"
})
public class CalendarView extends LinearLayout {
    private View calendarWidget;
    private ListView listView;
    // Owning activity. The listeners in this package reach it through this field to set the scan
    // target, open surveys and edit assignments.
    CalendarActivity context;
    // Indexed by Calendar day constants 1 to 7, Sunday to Saturday. Index 0 holds no day name, so
    // the header loops below never read it.
    public static final String[] shortWeekdays = new DateFormatSymbols()
            .getShortWeekdays();
    // Indexed by Calendar.MONTH, 0 for the first month to 11 for the last.
    public static final String[] months = new DateFormatSymbols().getMonths();

    private static final int weekendColor = Color.parseColor("#d03024");
    private static final int weekdayColor = Color.parseColor("#89a72d");

    // Each row pairs a star drawable with its index, from 0 to 6.
    public static final int[][] starIcons = {
            {
                    R.drawable.star_icon_silver, 0
            }, {
                    R.drawable.star_icon_blue, 1
            }, {
                    R.drawable.star_icon_green, 2
            }, {
                    R.drawable.star_icon_orange, 3
            }, {
                    R.drawable.star_icon_yellow, 4
            }, {
                    R.drawable.star_icon_magenta, 5
            }, {
                    R.drawable.star_icon_red, 6
            }
    };

    // Starts horizontal. The list, week and search views switch to vertical, and the month view
    // chooses either orientation depending on the screen.
    public CalendarView(CalendarActivity context) {
        super(context);
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    // Replaces every child with a centered indeterminate spinner. The stored list and calendar
    // widget are not reset, so the getters keep returning the previous views until the next show
    // call.
    public void showLoading() {
        removeAllViews();
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyle);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    // Sorts the cursor's items in place and shows them as a flat list under a barcode search row.
    // In day-view mode, items are ordered by task code and then date and shown through
    // CalendarSectionAdapter. Otherwise they are ordered by date alone and shown through the plain
    // pager adapter.
    public void showList(Calendar date, CalendarEventCursor cursor) {
        setOrientation(VERTICAL);
        boolean isDayViewMode = context.isDayViewMode();
        Comparator comparator = isDayViewMode ? new TaskCodeComparator(this)
                : new NameComparator(this);
        Collections.sort(cursor.getItems(), comparator);

        LinearLayout myLayout = new LinearLayout(getContext());
        myLayout.setOrientation(VERTICAL);
        listView = new ListView(getContext());
        CalendarEventAdapter adapter;
        if (isDayViewMode)
            adapter = new CalendarSectionAdapter(context, cursor.getItems());
        else
            adapter = new CalendarEventAdapter(context, cursor.getItems());
        // A tap on a missed item does nothing. A long press opens the item's assignment for
        // editing.
        listView.setOnItemClickListener(new ItemClickListener(this, adapter, listView));
        listView.setOnItemLongClickListener(new ItemLongClickListener(this, adapter));

        LinearLayout barcodeLayout = new LinearLayout(getContext());
        barcodeLayout.setOrientation(HORIZONTAL);
        barcodeLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Typing or scanning into this field filters the adapter through SearchTextWatcher. A long
        // press on the icon beside it starts a scan that fills this same field.
        BarcodeEditText barcodeEditText = new BarcodeEditText(context, false, false);
        barcodeEditText.addTextChangedListener(new SearchTextWatcher(this, adapter));
        listView.setAdapter(adapter);
        ImageView barcodeIcon = new ImageView(getContext());
        barcodeIcon.setImageResource(R.drawable.form_imput_barcode);
        // Zero width with weight 1 lets the field take all the width in the row that the icon
        // leaves over.
        barcodeLayout.addView(barcodeEditText, new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1));
        barcodeLayout.addView(barcodeIcon, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        barcodeIcon.setOnLongClickListener(new BarcodeLongClickListener(this, barcodeEditText));

        // The old children are removed only now, after every new view has been created.
        removeAllViews();

        // From top to bottom: an empty layout, the barcode row, then the list wrapped together
        // with its empty-state view.
        addView(myLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(barcodeLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(wrapWithEmptyView(listView), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // This mode has no grid, so getCalendarWidget returns null.
        calendarWidget = null;
    }

    // Shows seven day headers, each with a weekday name and day number, above an expandable list
    // of the cursor's groups. The passed Calendar is changed in place and ends seven days after
    // the first day of the week.
    public void showWeekView(Calendar date, CalendarEventCursor cursor) {
        setOrientation(VERTICAL);
        // The rewind below works like this: with Monday first and date on a Wednesday, (4 - 2 + 7)
        // % 7 = 2, so date moves back two days. With Sunday first, the same Wednesday moves back
        // (4 - 1 + 7) % 7 = 3 days.
        ArrayList events = cursor.getGroups();

        // move back to the first day of the week
        date.add(Calendar.DAY_OF_MONTH, -((date.get(Calendar.DAY_OF_WEEK) - date.getFirstDayOfWeek() + 7) % 7));

        LinearLayout myLayout = new LinearLayout(getContext());
        myLayout.setOrientation(VERTICAL);

        ListView listView = context.createExpandableList(events, null, false);
        LinearLayout headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(HORIZONTAL);
        myLayout.addView(headerLayout);
        // i walks the Calendar day constants starting from the first weekday and wraps 7 back to 1
        // by setting 0 and then incrementing. With Monday first the headers read Mon to Sat and
        // then Sun, while the day number moves forward one day per header.
        int i = date.getFirstDayOfWeek();
        while (headerLayout.getChildCount() < 7) {
            TextView header = this.createDayHeader(i, shortWeekdays[i] + " " + date.get(Calendar.DAY_OF_MONTH));
            // Zero width with weight 1/7 gives all seven headers equal width.
            headerLayout.addView(header, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f / 7));
            date.add(Calendar.DATE, 1);
            if (i == 7)
                i = 0;
            i++;
        }

        removeAllViews();
        addView(myLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(wrapWithEmptyView(listView), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Stored after attaching so that getEvents and getListWrapper reach this list.
        this.listView = listView;
        calendarWidget = null;
    }

    // Lays out a month grid of DayButtons for date's month and pads both ends with days from the
    // neighbouring months so that every row holds seven cells. It then shows the grid together
    // with an expandable list of the cursor's groups. Every button receives the full item list and
    // keeps only the items for its own day. The passed Calendar is changed: its day of month
    // moves, and the next-month fill moves it back one month.
    public void showMonthView(Calendar date, CalendarEventCursor cursor) {
        ArrayList groups = cursor.getGroups();
        ArrayList events = cursor.getItems();
        LinearLayout myLayout = new LinearLayout(getContext());
        myLayout.setOrientation(VERTICAL);

        ListView listView = context.createExpandableList(groups, null, false);

        LinearLayout headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(HORIZONTAL);

        // Same header order as the week view, but with names only and wrapping 7 straight back to
        // 1.
        int i = date.getFirstDayOfWeek();
        while (headerLayout.getChildCount() < 7) {
            TextView header = this.createDayHeader(i, shortWeekdays[i]);
            headerLayout.addView(header, new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1f / 7));
            if (i == 7)
                i = 1;
            else
                i++;
        }

        myLayout.addView(headerLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout week = new LinearLayout(getContext());
        week.setOrientation(HORIZONTAL);
        // dayDif is how many weekdays the 1st lies after the first day of the week. It is negative
        // when the 1st comes before the first weekday in Calendar numbering; for example, a Sunday
        // (1) with Monday (2) first gives -1.
        date.set(Calendar.DAY_OF_MONTH, 1);
        int dayDif = date.get(Calendar.DAY_OF_WEEK) - date.getFirstDayOfWeek();
        Calendar prevDate = (Calendar) date.clone();
        prevDate.add(Calendar.MONTH, -1);

        Calendar nextDate = (Calendar) date.clone();
        nextDate.add(Calendar.MONTH, 1);

        int buttonsHeight = (int) getResources().getDimension(
                R.dimen.sfa_calendarview_buttons_height);

        if (dayDif > 0) {
            // fill the first week with the last days of the previous month
            int dayCount = dayDif;
            // Example: with Sunday first and the 1st on a Wednesday, dayDif is 3. After a 30-day
            // previous month, prevDay starts at 28 and fills 28, 29 and 30.
            int prevDay = prevDate.getActualMaximum(Calendar.DAY_OF_MONTH) - (dayCount - 1);
            while (dayCount > 0) {
                DayButton dayButton = new DayButton(context, date, prevDate, prevDay++, events);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                        buttonsHeight, 1f / 7);
                week.addView(dayButton, layoutParams);
                dayCount--;
            }
        } else if (dayDif < 0) {
            // With dayDif -1, the row starts 6 days before the 1st, and its seventh cell is the
            // 1st itself. prevDate2 then stands on the 2nd, so date is set to day 2 and the loop
            // below resumes there. This first row is already complete, so it is added at once and
            // week is reset to null.
            Calendar prevDate2 = (Calendar) date.clone();
            prevDate2.add(Calendar.DAY_OF_MONTH, -7 - dayDif);
            int prevDay = 0;
            while (prevDay < 7) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                        buttonsHeight, 1f / 7);
                layoutParams.setMargins(1, 1, 1, 1);
                DayButton dayButton = new DayButton(context, date, prevDate2, prevDate2.get(
                        Calendar.DAY_OF_MONTH), events);
                week.addView(dayButton, layoutParams);
                prevDate2.add(Calendar.DAY_OF_MONTH, 1);
                prevDay++;
            }
            myLayout.addView(week, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            week = null;
            date.set(Calendar.DAY_OF_MONTH, prevDate2.get(Calendar.DAY_OF_MONTH));
        }

        // Each day from date's current day to the end of the month gets a button. A row goes into
        // the grid when it reaches seven cells, and week is reset so that the next day starts a
        // new row.
        for (int day = date.get(Calendar.DAY_OF_MONTH); day <= date
                .getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            if (week == null) {
                week = new LinearLayout(getContext());
                week.setOrientation(HORIZONTAL);
            }

            DayButton dayButton = new DayButton(context, date, date, day, events);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, buttonsHeight,
                    1f / 7);
            week.addView(dayButton, layoutParams);
            if (week.getChildCount() % 7 == 0) {
                myLayout.addView(week, LayoutParams.MATCH_PARENT, buttonsHeight);
                week = null;
            }
        }
        // A partly filled last row is padded with days 1, 2, and so on of the next month until it
        // has seven cells. For example, a row with four cells used gets next-month days 1 to 3.
        if (week != null) {
            // complete the last week with the first days of the next month
            int nextDay = 1;
            while (true) {
                DayButton dayButton = new DayButton(context, date, nextDate, nextDay++, events);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                        buttonsHeight, 1f / 7);
                week.addView(dayButton, layoutParams);
                if (week.getChildCount() % 7 == 0) {
                    date.add(Calendar.MONTH, -1);
                    break;
                }
            }
            myLayout.addView(week, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        removeAllViews();

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // side by side only on wide screens not in portrait
        boolean sideBySide = !new SystemInfo(getContext()).isPortrait()
                && SystemInfo.isDisplayWidthGreaterThan(windowManager, 720);
        // On narrow or portrait screens the grid is stacked above the list. On wide landscape
        // screens the grid and list split the width equally, each with weight 1.
        if (!sideBySide) {
            setOrientation(VERTICAL);
            addView(myLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(wrapWithEmptyView(listView),
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            setOrientation(HORIZONTAL);
            addView(myLayout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            addView(wrapWithEmptyView(listView), new LinearLayout.LayoutParams(0,
                    LayoutParams.MATCH_PARENT, 1));
        }
        // The rebuilt grid starts hidden or shown as the activity's getCalendarVisibility reports.
        int mode = context.getCalendarVisibility();
        this.listView = listView;
        this.calendarWidget = myLayout;
        calendarWidget.setVisibility(mode);
    }

    // Shows the cursor's groups in an expandable list that takes the remaining height (zero
    // height, weight 1). A text field below the list sends its changes to CalendarSearchWatcher.
    // The list is added without the empty-state wrapper, so its parent is this view itself.
    public void showSearchView(Calendar date, CalendarEventCursor cursor) {
        setOrientation(VERTICAL);
        CalendarListView listView = context.createExpandableList(cursor.getGroups(), null, false);
        LinearLayout myLayout = new LinearLayout(getContext());
        myLayout.setOrientation(VERTICAL);
        EditText editText = new EditText(getContext());
        editText.addTextChangedListener(new CalendarSearchWatcher(this, listView));

        removeAllViews();

        addView(myLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(editText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.listView = listView;
        calendarWidget = null;
    }

    // Null until the first list, week, month or search view has been built.
    public ListView getListView() {
        return listView;

    }

    public View getCalendarWidget() {
        return calendarWidget;

    }

    // Returns the list's parent. That is the wrapper from wrapWithEmptyView in the list, week and
    // month views, but this CalendarView itself after showSearchView. Returns null when no list
    // exists yet.
    public LinearLayout getListWrapper() {
        return getListView() == null ? null : (LinearLayout) getListView().getParent();
    }

    /**
     * Wraps the list together with the view shown when it is empty.
     *
     * @param listView
     */
    private LinearLayout wrapWithEmptyView(ListView listView) {
        // Both children fill the wrapper. setEmptyView makes the list hide the empty view while it
        // has items and show it otherwise.
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setGravity(Gravity.CENTER);
        View emptyView = context.getEmptyView(context, DICConfig.getLabel("tasks_empty_text"));
        wrapper.addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        wrapper.addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listView.setEmptyView(emptyView);

        return wrapper;
    }

    // Returns every event behind the current list, or null if no list has been built yet. The
    // expandable lists (week, month and search) use this package's CalendarEventAdapter. The flat
    // list uses the pager adapter, including the CalendarSectionAdapter used in day-view mode.
    public ArrayList getEvents() {
        if (getListView() == null)
            return null;
        ListView list = getListView();
        if (list instanceof CalendarListView) {
            talverix.android.apps.modules.sfa.calendar.CalendarEventAdapter adapter = (talverix.android.apps.modules.sfa.calendar.CalendarEventAdapter) ((CalendarListView) list)
                    .getExpandableListAdapter();
            return adapter.getAllItems();
        } else {
            CalendarEventAdapter adapter = (CalendarEventAdapter) list.getAdapter();
            return adapter.getAllEvents();
        }
    }

    // i is a Calendar day constant. The small default button background is multiplied by
    // weekendColor for Saturday and Sunday and by weekdayColor otherwise, and the text on top is
    // white.
    private TextView createDayHeader(int i, String weekDay) {
        TextView headerText = new AutoResizeTextView(getContext());
        headerText.setGravity(Gravity.CENTER);
        headerText.setText(weekDay);
        headerText.setBackgroundResource(android.R.drawable.btn_default_small);
        headerText.setTextColor(Color.WHITE);
        if (i != Calendar.SATURDAY && i != Calendar.SUNDAY)
            headerText.getBackground().setColorFilter(weekdayColor, PorterDuff.Mode.MULTIPLY);
        else
            headerText.getBackground().setColorFilter(weekendColor, PorterDuff.Mode.MULTIPLY);
        return headerText;
    }
}
