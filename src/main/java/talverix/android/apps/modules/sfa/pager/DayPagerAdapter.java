/*
 * Supplies day pages to the calendar pager: 1095 pages, each a DayFragment whose offset is its
 * position minus the activity's day page index, so that index gives offset 0 and the next page
 * offset 1.
 */
package talverix.android.apps.modules.sfa.pager;

import android.app.Fragment;
import android.app.FragmentManager;

import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.modules.sfa.calendarviews.DayFragment;

public class DayPagerAdapter extends CalendarPagerAdapter {

  public DayPagerAdapter(FragmentManager fm, CalendarActivity activity) {
    super(fm, activity);
  }

  /** 
   * Number of pages: three years of days
   */
  @Override
  public int getCount() {
    return 3 * 365;
  }

  @Override
  public Fragment getItem(int position) {
    return DayFragment.newInstance(position - activity.getDayPageIndex());
  }
}
