package talverix.android.apps.modules.sfa.pager;

import android.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.modules.sfa.calendarviews.BaseCalendarFragment;

import java.lang.ref.WeakReference;

/**
 * Base for the calendar pagers. It caches fragments weakly by position so they can be found
 * without keeping them alive.
 */
public abstract class CalendarPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {

  /**
   * Weak references to the instantiated fragments, by position
   */
  protected SparseArray fragmentCache;

  protected CalendarActivity activity;

  public CalendarPagerAdapter(FragmentManager fm, CalendarActivity activity) {
    super(fm);
    this.activity = activity;
    fragmentCache = new SparseArray();
  }

  /**
   * Item position: always POSITION_NONE (-2), so pages are recreated
   */
  @Override
  public int getItemPosition(Object item) {
    return POSITION_NONE;
  }

  /**
   * Instantiates the page, reusing the cached fragment when there is one
   */
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // A collected weak reference reads as null. A new fragment is then created and cached again.
    BaseCalendarFragment fragment = getCachedFragment(position);
    if (fragment == null) {
      fragment = (BaseCalendarFragment)super.instantiateItem(container, position);
      fragmentCache.put(position, new WeakReference(fragment));
    }
    return fragment;
  }

  /**
   * Destroys the page, only when its fragment is cached
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    BaseCalendarFragment fragment = getCachedFragment(position);
    if(fragment == null) {
      return;
    }
    // The entry is removed before the superclass destroys the page, so later lookups return null.
    fragmentCache.remove(position);
    super.destroyItem(container, position, object);
  }

  /**
   * Note: This function is only returning non-null if a calendar fragment has been instantiated
   * for the given position (e.g. by instantiateItem). 
   */
  public BaseCalendarFragment getCachedFragment(int position) {
    WeakReference ref = (WeakReference)fragmentCache.get(position);
    return (ref == null ? null : (BaseCalendarFragment)ref.get());
  }

  /**
   * Returns the live cache, not a copy. Changes made by the caller affect this adapter.
   */
  public SparseArray getFragmentCache() {
    return fragmentCache;
  }

}
