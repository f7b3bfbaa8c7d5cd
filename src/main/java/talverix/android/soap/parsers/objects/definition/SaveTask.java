/*
 * Runs an option's statement on a background thread through SoapClient.executeProcess, passing
 * parallel value and type arrays, while an indeterminate progress dialog titled with the option's
 * name is shown. Exceptions are returned rather than thrown, so the UI thread can report them. On
 * success the activity reloads its results only when the option asks for a reload. The calls
 * follow the AsyncTask order: onPreExecute shows the dialog, doInBackground runs the call, and
 * onPostExecute dismisses the dialog and handles the result.
 */
package talverix.android.soap.parsers.objects.definition;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.soap.SoapClient;

import java.util.HashMap;

class SaveTask extends AsyncTask<Void, Void, Exception>
{
  final Option option;
  final RenderResultSetActivity activity;
      final String stmt;
      final mainApplication app;
      final ExtendedResultSet rs;
      /**
       * values[i] and types[i] describe the same parameter. Both arrays are empty for an option
       * without parameters.
       */
      private String values[];
      private int types[];
      private ProgressDialog waitDialog;

      /**
       * Runs off the UI thread, so it touches no views. It reports failure only through the
       * returned exception, which is null on success.
       */
      protected Exception doInBackground(Void avoid[]) {
        Exception ex=null;
        try {
          SoapClient client=new SoapClient(app, null);
          HashMap result_parms=new HashMap();
          client.executeProcess(rs.getDatabaseType(), rs.getParser().getCode(), stmt, values, types, result_parms);
        } catch (Exception ee) {
          ex=ee;
        }
        return ex;
      }

      protected void showResult(Exception ex){
        // waitDialog is set in onPreExecute, which AsyncTask runs before the background work, so
        // it is not null here.
        waitDialog.dismiss();
        if (ex!=null) {
          LogUtils2.logError(activity, "Error processing operation", stmt, ex);
        }else{
          // A failure is logged and never triggers a reload. A reload happens only after a
          // successful call.
          if (option.isReload()) activity.reloadResults();
        }
      }

      public SaveTask(Option option,String strings[],int ai[],RenderResultSetActivity renderresultsetactivity,String s,
             mainApplication mainapplication,ExtendedResultSet extendedresultset) {
        super();
        this.option = option;
        activity = renderresultsetactivity;
        stmt = s;
        app = mainapplication;
        rs = extendedresultset;
        values=strings;
        types=ai;
      }

      protected void onPreExecute(){
         this.waitDialog=new ProgressDialog(activity);
         this.waitDialog.setIndeterminate(true);
         this.waitDialog.setTitle(option.getName());
         this.waitDialog.setMessage(this.waitDialog.getContext().getString(R.string.message_wait));
         this.waitDialog.show();
      }

      protected void onPostExecute(Exception result) {
        showResult(result);
      }
}
