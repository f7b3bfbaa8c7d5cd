/*
 * Backs a calendar event list with two lists: allEvents, the list given to the constructor, and
 * visibleEvents, the subset currently shown. Count, item lookup and views all read visibleEvents.
 * filterEvents rebuilds it from allEvents by a text match, and removeHiddenEvents prunes it by
 * reloading each event's state. Both end with notifyDataSetChanged so the list redraws.
 */
package talverix.android.apps.modules.sfa.pager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.modules.sfa.calendar.CalendarEventItem;
import talverix.android.apps.modules.sfa.calendar.CalendarEventView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class CalendarEventAdapter extends ArrayAdapter {

  protected ArrayList visibleEvents;

  protected ArrayList allEvents;

  protected CalendarActivity activity;
  
  /**
   * Returns the visible event rather than the ArrayAdapter's own item, so positions agree with
   * getCount.
   */
  public Object getItem(int position) {
	  // In our implementation we always return CalendarEventItems 
      return getEvent(position);
  }

  public CalendarEventAdapter(CalendarActivity activity, ArrayList events) {
    super(activity, android.R.layout.simple_list_item_1, events);
    this.activity = activity;
    this.allEvents = events;
    // Starts as a copy of every event, so nothing is hidden until a filter or prune runs.
    this.visibleEvents = new ArrayList(events.size());
    
    for (Iterator iter = allEvents.iterator(); iter.hasNext(); ) {
      CalendarEventItem event = (CalendarEventItem)iter.next();
      visibleEvents.add(event);
    }
  }

  public CalendarEventItem getEvent(int position) {
    return ((CalendarEventItem)visibleEvents.get(position));
  }

  public int getCount() {
    return visibleEvents.size();
  }

  /**
   * Reloads the visible events and removes those no longer visible
   */
  public void removeHiddenEvents() throws SQLException {
    for(int i = 0; i < visibleEvents.size(); ++i) {
      CalendarEventItem event = (CalendarEventItem)visibleEvents.get(i);
      
      // An event stays only when reloadState returns true; a SQLException from it propagates,
      // leaving the list partly pruned and not notified.
      if ((event.reloadState()) == false) {
        visibleEvents.remove(i);
        // The next event has moved to this index
        --i;
      }
    }
    // Make sure the ListAdapter is updated
    notifyDataSetChanged();
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    // Recycled views are cast to CalendarEventView, so the list must only be given views this
    // adapter created.
    CalendarEventView view = (CalendarEventView)convertView;

    if (view == null) {
      // Create a new view if the convertView is null
      view = new CalendarEventView(activity, true);
    }

    CalendarEventItem event = getEvent(position);
    if (event != null) {
      view.setData(event);
    }
    return view;
  }

  /**
   * Keeps the events whose customer code, customer name or origin document contains the filter
   * @param filter
   */
  public void filterEvents(String filter) {
    // Upper-casing both sides makes the match case-insensitive; a null filter throws here.
    filter = filter.toUpperCase();
    visibleEvents.clear();
    
    for (Iterator iter = allEvents.iterator(); iter.hasNext(); ) {
      CalendarEventItem event = (CalendarEventItem)iter.next();
      
      String customer_code = event.getValue("assign_customer");
      String customer_name = event.getValue("customer_name");
      String docori        = event.getValue("assign_docori");

      // An empty filter shows every event. The three fields are tried in order and an event is
      // added once at most: filter "AB" matches code "XAB1" and is not added again when the name
      // also matches.
      if (filter.length() > 0) {
        if (customer_code != null && customer_code.toUpperCase().indexOf(filter) != -1) {
          visibleEvents.add(event);
        }
        else {
          if (customer_name != null && customer_name.toUpperCase().indexOf(filter) != -1) {
            visibleEvents.add(event);
          }
          else {
            if (docori != null && docori.toUpperCase().indexOf(filter) != -1) {
              visibleEvents.add(event);
            }
          }
        }
      }
      else{
        visibleEvents.add(event);
      }
    }
    notifyDataSetChanged();
  }

  public ArrayList getAllEvents() {
    return allEvents;
  }
  
}
