/*
 * The view's text is turned into a tel: URI for the dial screen, so the user still places the
 * call; failures are only logged.
 */
package talverix.android.apps.modules.sfa;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import talverix.android.apps.log.LogUtils;

/**
 * Opens the dialer for the clicked phone number
 * 
 */
class CallToClickListener implements View.OnClickListener {

  final SurveyActivity activity;
  
  CallToClickListener(SurveyActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(View view) {
    // The listener must be set on a TextView; this cast happens before the try.
    TextView v = (TextView)view;
    String tel = v.getText().toString();
    try {
      Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel));
      view.getContext().startActivity(it);
    } catch (Exception e) {
      LogUtils.error(this, "onClick", "callto: Intent.ACTION_DIAL error tel ["+tel+"]", e);
    }
  }
}
