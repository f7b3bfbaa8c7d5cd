/*
 * Opens the SMS composer addressed to the tapped text through an ACTION_SENDTO "smsto:" URI; the
 * text goes into the URI unchanged, and if starting the activity fails, the error is logged with
 * the number.
 */
package talverix.android.apps.modules.sfa;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import talverix.android.apps.log.LogUtils;

/**
 * Opens the SMS composer for the clicked phone number
 * 
 */
class SmsClickListener implements View.OnClickListener {

  final SurveyActivity activity;
  
  SmsClickListener(SurveyActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(View view) {
    TextView v = (TextView)view;
    String tel = v.getText().toString();
    try {
      Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+tel));
      view.getContext().startActivity(it);
    } catch (Exception e) {
      LogUtils.error(this, "onClick", "smsto: Intent.ACTION_SENDTO error tel ["+tel+"]", e);
    }
  }
}
