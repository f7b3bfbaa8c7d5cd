/*
 * Loads the items of whichever family becomes selected in the activity's step gallery.
 * StepGalleryClickListener stores a clicked flag and position as tags on the gallery. Here, while
 * that flag is set, selections at other positions are dropped until the clicked position arrives,
 * and then both tags are reset. The selected view's tag gives the family code. The first load
 * creates one CartItemsAdapter that the list view, product panel and cart adapter all share, and
 * any failure is shown in an error dialog.
 */
package talverix.android.apps.modules.pos.cart;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.item.CartItemsAdapter;

class CartItemSelectionListener implements AdapterView.OnItemSelectedListener
  {
  final NespressoStyleCartActivity activity;
  final ViewAnimator animator;
  final ListView listView;
  CartItemSelectionListener(NespressoStyleCartActivity cartActivity,ViewAnimator viewAnimator,ListView itemListView)
    {
    activity=cartActivity;
    animator=viewAnimator;
    listView=itemListView;
    }
  @Override
  public void onItemSelected(final AdapterView parent,final View view,final int position,long id)
    {
    //Si es un clic el que ha hecho que se seleccione     esto lo controlaremos desde aqui:
    if ((Boolean) activity.stepGallery.getTag(R.id.TAG_IS_CLICKED)==true)
	    {
      // Only the position that was clicked gets through. For example, with a click recorded at 3,
      // a selection at 1 returns here without loading anything.
      if ((Integer) activity.stepGallery.getTag(R.id.TAG_CLICK_POSITION)!=position) return;
      try
        {
        // Resetting the flag to false and the position to -1 lets later selections that were not
        // caused by a click load normally.
        activity.stepGallery.setTag(R.id.TAG_IS_CLICKED,false);
        activity.stepGallery.setTag(R.id.TAG_CLICK_POSITION,-1);
        }
      catch (Exception e)
        {
        LogUtils.showErrorDialog(activity,"__setFamilyCartLayoutNexpressoStyle",e,true);
        }
      
	    }
    // The family code to load is carried as the selected view's tag.
    String selectedFamily=(String) view.getTag();
    try
      {
      // The first selection builds the adapter and wires it into every consumer; later selections
      // only reload that same adapter with the new family, its current where filter and 0.
      if (activity.codfamAdapter==null)
        {
        activity.codfamAdapter=new CartItemsAdapter(activity,activity.m_tobject,animator,selectedFamily);
        listView.setAdapter(activity.codfamAdapter);
        // The product panel is optional, so it is only wired when present.
        if (activity.productPanel!=null) { activity.productPanel.setAdapter(activity.codfamAdapter); }
        activity.cartAdapter.setAdapter(activity.codfamAdapter);        
        }
      else activity.codfamAdapter.loadFamily(selectedFamily,activity.codfamAdapter.getWhereFilter(),0);
      }
    catch (Exception e)
      {
      LogUtils.showErrorDialog(activity,"__setFamilyCartLayoutNexpressoStyle",e,true);
      }      
    }
  @Override
  public void onNothingSelected(AdapterView parent)
    {
    }
  }
