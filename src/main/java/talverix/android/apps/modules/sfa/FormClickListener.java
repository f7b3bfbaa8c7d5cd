/*
 * Handles a tap by opening one of two activities: the SQL result-set renderer when the parameter
 * map has a "cond" key, otherwise the SOAP object form. Every map entry is copied to the intent as
 * a string extra, after the activity resolves argument references in its value. Any failure is
 * logged and the launch is dropped.
 */
package talverix.android.apps.modules.sfa;

import android.content.Intent;
import android.view.View;

import talverix.android.apps.IntentFactory;
import talverix.android.apps.log.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Opens a SQL result set (when a condition is given) or a SOAP object form,
 * passing the resolved parameters as extras
 * 
 */
class FormClickListener implements View.OnClickListener {

  final SurveyActivity activity;
  
  final HashMap funcParams;

  FormClickListener(SurveyActivity activity, HashMap funcParams) {
    this.activity = activity;
    this.funcParams = funcParams;
  }
  
  public void onClick(View view) {
    try {
      Intent it = null;

      if (funcParams.containsKey("cond"))
        it = IntentFactory.createIntent(view.getContext(),"talverix.android.activity.renders.RenderResultSetActivityOfSQLOBJ");
      else
        it = IntentFactory.createIntent(view.getContext(),"talverix.android.activity.soap.SOAPOBJFormActivity");

      Iterator iter = funcParams.keySet().iterator();

      while (iter.hasNext()) {
        String key = (String)iter.next();
        // Keys and values must be strings, or the cast throws and the catch abandons the whole
        // launch, including extras already added.
        String value = activity.__parseArgumentReferences((String)funcParams.get(key));

        it.putExtra(key, value);

      }

      view.getContext().startActivity(it);

    } catch (Exception e) {
      LogUtils.error(this, "onClick", "jrep:  Error processing intent", e);
    }
  }
  
}
