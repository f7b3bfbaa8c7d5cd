/*
 * Supplies month pages to the calendar pager: 36 pages, each a MonthFragment whose offset is its
 * position minus the activity's month page index, so that index gives offset 0.
 */
package talverix.android.apps.modules.sfa.pager;

import android.app.Fragment;
import android.app.FragmentManager;

import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.modules.sfa.calendarviews.MonthFragment;

public class MonthPagerAdapter extends CalendarPagerAdapter {

  public MonthPagerAdapter(FragmentManager fm, CalendarActivity activity) {
    super(fm, activity);
  }

  /** 
   * Number of pages: three years of months
   */
  @Override
  public int getCount() {
    return 3 * 12;
  }

  @Override
  public Fragment getItem(int position) {
    return MonthFragment.newInstance(position - activity.getMonthPageIndex());
  }

}
