package talverix.android.activity.renders;

import android.support.v4.view.ViewPager;

/**
 * listens for page changes (sliding tab headers)
 */
class PagePositionListener implements ViewPager.OnPageChangeListener {

    final RenderChannelPieViewActivity activity;

    PagePositionListener(final RenderChannelPieViewActivity context) {
        activity = context;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    @Override
    public void onPageSelected(final int position) {
        // ViewPager positions start at 0 but currentPage is kept one higher, so position 0 stores
        // 1. Only page selection changes it, not drags.
        activity.currentPage = position + 1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(final int state) {
        // nothing here
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(final int position, final float positionOffset,
            final int positionOffsetPixels) {
        // nothing here
    }
}
