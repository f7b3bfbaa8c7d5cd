/*
 * Filters the flat calendar list on each change to the barcode field and then tells the adapter to
 * redraw.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.text.Editable;
import android.text.TextWatcher;

import talverix.android.apps.modules.sfa.pager.CalendarEventAdapter;

class SearchTextWatcher implements TextWatcher {

    final CalendarEventAdapter adapter;
    final CalendarView calendarView;

    SearchTextWatcher(
            CalendarView calendarView, CalendarEventAdapter adapter) {
        super();
        this.calendarView = calendarView;
        this.adapter = adapter;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Line breaks are removed and both ends trimmed, so a value with a trailing line break or
        // surrounding spaces filters the same as the bare text.
        String filter = s.toString().replaceAll("\\r\\n|\\r|\\n", "").trim();
        adapter.filterEvents(filter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        adapter.notifyDataSetChanged();
    }
}
