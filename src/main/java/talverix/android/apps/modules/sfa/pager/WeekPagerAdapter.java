/*
 * Supplies week pages to the calendar pager: 156 pages, each a WeekFragment whose offset is its
 * position minus the activity's week page index, so that index gives offset 0.
 */
package talverix.android.apps.modules.sfa.pager;

import android.app.Fragment;
import android.app.FragmentManager;

import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.modules.sfa.calendarviews.WeekFragment;

public class WeekPagerAdapter extends CalendarPagerAdapter {

  public WeekPagerAdapter(FragmentManager fm, CalendarActivity activity) {
    super(fm, activity);
  }

  /** 
   * Number of pages: three years of weeks
   */
  @Override
  public int getCount() {
    return 3 * 52;
  }

  @Override
  public Fragment getItem(int position) {
    return WeekFragment.newInstance(position - activity.getWeekPageIndex());
  }
}
