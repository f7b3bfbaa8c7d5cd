/*
 * Starts a mail composer for the text of the tapped TextView, through a mailto: URI sent with
 * ACTION_SENDTO.
 */
package talverix.android.apps.modules.sfa;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import talverix.android.apps.log.LogUtils;

/**
 * Opens the mail composer for the clicked address
 * 
 */
class MailClickListener implements View.OnClickListener {

  final SurveyActivity activity;
  
  MailClickListener(SurveyActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(View view) {
    TextView v = (TextView)view;
    String mail = v.getText().toString();
    // If no app takes the intent or the start fails, the error is only logged together with the
    // address, and the user sees nothing.
    try {
      Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+mail));
      view.getContext().startActivity(it);
    } catch (Exception e) {
      LogUtils.error(this, "onClick", "mailto: Intent.ACTION_SENDTO error mail ["+mail+"]", e);
    }
  }
}
