package talverix.android.apps.modules.pos.cart;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

/**
 * Drawer toggle of the family-style cart: the action bar home icon opens and closes the tabs
 * drawer.
 */
class CartDrawerToggle extends ActionBarDrawerToggle
  {
  final NespressoStyleCartActivity outer;

  CartDrawerToggle(NespressoStyleCartActivity cartActivity, Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDescRes, int closeDescRes)
    {
    super(activity, drawerLayout, drawerImageRes, openDescRes, closeDescRes);
    outer = cartActivity;
    }
  }
