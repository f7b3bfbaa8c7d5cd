/*
 * Records a click on the activity's step gallery as two tags on the gallery: the clicked flag and
 * the position. CartItemSelectionListener reads them to skip selections at other positions and
 * then clears them.
 */
package talverix.android.apps.modules.pos.cart;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.apps.R;

class StepGalleryClickListener implements AdapterView.OnItemClickListener
  {
  final NespressoStyleCartActivity activity;
  StepGalleryClickListener(NespressoStyleCartActivity cartActivity)
  	{
    super();
    activity=cartActivity;
  	}
  @Override
  public void onItemClick(AdapterView adapterV,View view,int position,long id)
    {
    activity.stepGallery.setTag(R.id.TAG_IS_CLICKED, true);
    activity.stepGallery.setTag(R.id.TAG_CLICK_POSITION,position);
    }
  }
