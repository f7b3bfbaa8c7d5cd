/*
 * Supplies year pages to the calendar pager: 3 pages, each a YearFragment whose offset is its
 * position minus the activity's year page index, so that index gives offset 0.
 */
package talverix.android.apps.modules.sfa.pager;

import android.app.Fragment;
import android.app.FragmentManager;

import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.modules.sfa.calendarviews.YearFragment;

public class ShortPagerAdapter extends CalendarPagerAdapter {

  public ShortPagerAdapter(FragmentManager fm, CalendarActivity activity) {
    super(fm, activity);
  }

  /** 
   * Number of pages: three years
   */
  @Override
  public int getCount() {
    return 3;
  }

  @Override
  public Fragment getItem(int position) {
    return YearFragment.newInstance(position - activity.getYearPageIndex());
  }

}
