/*
 * Launches the SQLite result-set renderer, which IntentFactory creates from its class name, with
 * one string extra for each entry of funcParams.
 */
package talverix.android.apps.modules.sfa;

import android.content.Intent;
import android.view.View;

import talverix.android.apps.IntentFactory;
import talverix.android.apps.log.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Opens a local SQLite result set, passing the resolved parameters (tabname, where, ...) as
 * extras
 * 
 */
class SqliteClickListener implements View.OnClickListener {

  final SurveyActivity activity;
  
  final HashMap funcParams;

  SqliteClickListener(SurveyActivity activity, HashMap funcParams) {
    this.activity = activity;
    this.funcParams = funcParams;
  }
  
  public void onClick(View view) {
    try {
      Intent it = IntentFactory.createIntent(view.getContext(),"talverix.android.activity.renders.RenderResultSetActivityOfSQLITE");

      Iterator iter = funcParams.keySet().iterator();

      while (iter.hasNext()) {
        String key = (String)iter.next();
        // Each value goes through __parseArgumentReferences when the view is clicked, not when the
        // listener is built. Keys pass unchanged. A key or value that is not a String throws
        // ClassCastException, which the catch below logs.
        String value = activity.__parseArgumentReferences((String)funcParams.get(key));

        it.putExtra(key, value);
      }

      view.getContext().startActivity(it);

    } catch (Exception e) {
      LogUtils.error(this, "onClick", "sqlite:  Error processing intent", e);
    }
  }
  
}
