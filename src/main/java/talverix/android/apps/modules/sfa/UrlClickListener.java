/*
 * Opens the tapped text as a URI with ACTION_VIEW, leaving the choice of app to the system; when
 * no app can handle it or starting fails, the error is logged with the text.
 */
package talverix.android.apps.modules.sfa;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import talverix.android.apps.log.LogUtils;

class UrlClickListener implements View.OnClickListener{

  final SurveyActivity activity;
  
  UrlClickListener(SurveyActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(View view) {
    TextView v = (TextView)view;
    String url = v.getText().toString();
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      view.getContext().startActivity(intent);
    } catch (Exception e) {
      LogUtils.error(this, "onClick", "goto:  Error getting the position  ["+url+"]", e);
    }
  }
  
}
