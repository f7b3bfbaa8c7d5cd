/*
 * Asks the activity to rebuild its options menu each time the view pager selects a new page, so
 * the menu can match the current page. Scroll events are ignored.
 */
package talverix.android.activity.soap;

import android.support.v4.view.ViewPager;

/**
 * {@link ViewPager.OnPageChangeListener} to track page changes
 */
class PageChangeListener implements ViewPager.OnPageChangeListener  {

    final SOAPOlapActivity activity;
    PageChangeListener(SOAPOlapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }    
}
