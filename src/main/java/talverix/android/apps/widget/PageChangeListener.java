/*
 * Names the view pager's page change callback for use by other widgets.
 */
package talverix.android.apps.widget;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {

}
