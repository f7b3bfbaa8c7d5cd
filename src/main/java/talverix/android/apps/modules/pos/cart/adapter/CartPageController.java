/*
 * Contract for a cart page: set a position, load items for an activity from an SQLBean and string
 * parameters, refresh, clear and report a count.
 */
package talverix.android.apps.modules.pos.cart.adapter;

import android.app.Activity;

import talverix.android.apps.sql.SQLBean;

public interface CartPageController
  {
  public void setPosition(int position);
  public void loadItems(Activity activity,SQLBean articleSqlBean,String[] params);
  public void refresh();
  public void clear();
  int getCount();
  }
