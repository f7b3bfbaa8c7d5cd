/*
 * Handles a tap on a text view by launching the disk tool activity by class name, with "disk" as
 * the tool extra and the tapped text as the path extra.
 */
package talverix.android.apps.modules.sfa;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import talverix.android.apps.IntentFactory;
import talverix.android.apps.log.LogUtils;

/**
 * Opens the SOAP disk tool on the clicked path
 * 
 */
class DiskToolClickListener implements View.OnClickListener{

  final SurveyActivity activity;
  
  DiskToolClickListener(SurveyActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(View view) {
    TextView v = (TextView)view;
    String mapPoint = v.getText().toString();

    try {
      String class2Launch = "talverix.android.activity.soap.SOAPAPPDiskToolActivity";
      // The target is named only by a string, and any exception from creating or starting the
      // intent ends in the catch below, so a tap never propagates an error.
      Intent it = IntentFactory.createIntent(view.getContext(),class2Launch);
      it.putExtra("talverix.android.activity.soap.tool", "disk");
      it.putExtra("talverix.android.activity.soap.path", mapPoint);
      
      view.getContext().startActivity(it);
    } catch (Exception e) {
      LogUtils.error(this, "onClick", "goto:  Error getting the position  ["+mapPoint+"]", e);
    }
  }
  
}
