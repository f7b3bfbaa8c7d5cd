/*
 * Each edit of the search field becomes the calendar list's filter: the whole text, with line
 * breaks removed and outer blanks trimmed, goes to listView.applyFilter.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the groups of the search view by customer name while typing.
 */
class CalendarSearchWatcher implements TextWatcher {

    final CalendarView calendarView;
    final CalendarListView listView;

    CalendarSearchWatcher(CalendarView calendarView, CalendarListView listView) {
        super();
        this.calendarView = calendarView;
        this.listView = listView;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Pasted text can carry line breaks, so they go before trimming; "  Smith\n" filters as
        // "Smith", and all-blank input gives an empty string.
        String filter = s.toString().replaceAll("\\r\\n|\\r|\\n", "").trim();
        listView.applyFilter(filter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
