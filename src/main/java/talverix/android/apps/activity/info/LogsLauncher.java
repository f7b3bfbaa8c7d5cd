/*
 * Shows log entries through a cursor adapter supplied by LogUtils, with menu items to re-query the
 * cursor and to email the logs. Emailing runs SendLogTask. onPreExecute shows a horizontal
 * progress dialog on the UI thread. buildReport then walks the cursor on a background thread,
 * turns it into an HTML page with the system info followed by one table row per entry, and
 * publishes each row's position. Finally showResult dismisses the dialog and opens a mail chooser
 * or reports the stored error. Failures during setup and menu handling are shown in an error
 * dialog.
 */
package talverix.android.apps.activity.info;

import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CursorAdapter;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.mail.MailUtils;
import talverix.android.apps.util.SystemInfo;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Fragment to show the list of logs, allowing to reload them and send them by email
 * 
 *
 */
public class LogsLauncher extends ListFragment
{

  private CursorAdapter adapter;

  /**
   * Shortcut to launch activity
   * 
   * @param ctx
   */
  public static void open( Activity ctx )
  {
    // No extras are sent, so openScripts is false and TabInfoActivity selects the Logs tab.
    Intent i = new Intent(ctx, TabInfoActivity.class);
    ctx.startActivity(i);
  }

  @Override
  public void onActivityCreated( Bundle savedInstanceState )
  {
    super.onActivityCreated(savedInstanceState);
    try
    {
      adapter = LogUtils.getAdapter( getActivity());
      setHasOptionsMenu(true);
      setListAdapter(adapter);
    }
    catch ( Exception e )
    {
      // If getAdapter throws, setHasOptionsMenu is never called, so this fragment adds no menu
      // items.
      LogUtils.showErrorDialog(getActivity(), "onActivityCreated",e, true);
    }
  }

  @Override
  public void onPrepareOptionsMenu( Menu menu )
  {
    menu.clear();

    menu.add( 0,1,0,DICConfig.getLabel("menu_logs_reload")).setIcon( R.drawable.ic_menu_logs_refresh2)
        .setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    menu.add( 0,2,0,DICConfig.getLabel("menu_logs_mailto")).setIcon( R.drawable.ic_menu_logs_mailto2)
        .setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    try
    {
      switch ( item.getItemId() )
      {
        case 1:
          // requery re-runs the query on the same cursor, so the adapter picks up new entries
          // without a new cursor.
          adapter.getCursor().requery();
          break;
        case 2:
          // The task works on the adapter's own cursor, so the report matches the list, and the
          // cursor's position is moved while it runs.
          new SendLogTask().execute(adapter.getCursor());
          break;
      }

    }
    catch ( Exception e )
    {
      LogUtils.showErrorDialog(getActivity(), "handling option "+item.getItemId(),e, false);
    }
    return false;
  }

  /**
   * Sends the log by email
   * 
   * 
   */
  private class SendLogTask extends AsyncTask<Cursor, Integer, Intent>
  {

    private ProgressDialog progress;

    /**
     * Set on the background thread when the mail intent cannot be built, and read on the UI thread
     * in showResult, where it takes priority over the result.
     */
    private Exception error = null;

    @Override
    protected Intent doInBackground( Cursor... params )
    {
      return buildReport(params);
    }

    @Override
    protected void onPostExecute( Intent result )
    {
      showResult(result);
    }

    @Override
    protected void onProgressUpdate( Integer... values )
    {
      updateProgress(values);
    }

    @Override
    protected void onPreExecute()
    {
      progress = new ProgressDialog(getActivity());
      progress.setMessage("Preparing log file");
      progress.setTitle("Wait");
      progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progress.setCancelable(false);
      progress.setProgress(0);
      progress.show();

    }

    /**
     * Build email report from cursor, with one table row per log entry
     * 
     * @param params
     */
    protected Intent buildReport( Cursor... params )
    {
      Intent mailIntent = null;
      Cursor cc = params[0];
      // Published values are 0-based cursor positions, so with 10 rows the bar receives 0 to 9 and
      // stops at 9 of 10.
      progress.setMax(cc.getCount());
      StringBuilder sb = new StringBuilder();
      sb.append("<HTML>\n");
      sb.append("<BODY>\n");
      sb.append("<PRE  style='font-size:14px;'>");
      SystemInfo si = new SystemInfo(getActivity());

      sb.append(si.getSystemInfoText());
      sb.append("</PRE>");

      sb.append("<TABLE BORDER='1' CELLPADDING='0' CELLSPACING='0' style='font-family: courier; font-size:14px;'>\n");
      sb.append("<CAPTION>Log activity report</CAPTION>\n");
      sb.append("<TR>\n");
      sb.append("<TD>Date</TD>\n");
      sb.append("<TD>App</TD>\n");
      sb.append("<TD>Class</TD>\n");
      sb.append("<TD>Method</TD>\n");
      sb.append("<TD>Message</TD>\n");
      sb.append("</TR>\n");
      // position before the first row so the loop includes it
      cc.moveToPosition(-1);
      
      while ( cc.moveToNext() )
      {       
        sb.append("<TR>\n");
        String type = cc.getString(cc.getColumnIndexOrThrow("log_type"));
        String color = type.equals( "D") ? "#064e06" : type.equals( "W") ? "#F74902" : type.equals( "E") ? "#e61414" : type.equals( "I") ? "#5A5B51" : "#CCCCCC";
        // java.sql.Timestamp prints both the date and the time of day, so entries from different
        // days can be told apart.
        sb.append("<TD BGCOLOR='"+color+"'><FONT COLOR='#FFFFFF'>"+new Timestamp(cc.getLong(cc.getColumnIndexOrThrow("log_date")))+"</FONT></TD>\n");              
        sb.append("<TD>"+cc.getString(cc.getColumnIndexOrThrow("log_app"))+"</TD>\n");              
        sb.append("<TD>"+cc.getString(cc.getColumnIndexOrThrow("log_class"))+"</TD>\n");              
        sb.append("<TD>"+cc.getString(cc.getColumnIndexOrThrow("log_method"))+"</TD>\n");              
        // white-space:pre keeps line breaks and indentation inside multi-line messages such as
        // stack traces.
        sb.append("<TD style='white-space:pre;'>"+cc.getString(cc.getColumnIndexOrThrow("log_message"))+"</TD>\n");              
        sb.append("</TR>\n");

        // publishProgress hands the position to onProgressUpdate, which runs on the UI thread
        // where the dialog can be changed.
        publishProgress( cc.getPosition());
      }
        
      sb.append("</BODY>\n");
      sb.append("</HTML>\n");
     
      try
      {
        // The exception is stored instead of thrown because this runs on the background thread;
        // showResult reports it.
        mailIntent = MailUtils.buildMailIntent(getActivity(), sb.toString(), null, "Log activity" ,null, true);
       
      }
      catch (Exception e )
      {
       error = e;
      }

      // This is null when building the mail intent failed.
      return mailIntent;
    }

    protected void updateProgress( Integer... values )
    {
      progress.setProgress( values[0]);
    }

    protected void showResult( Intent result )
    {
      progress.dismiss();
      // When there is neither an error nor an intent, the dialog just closes.
      if (error != null)
      {
        LogUtils.showErrorDialog( getActivity(), "sendMail", error, false);
      }
      else if (result != null)
      {
        try
        {
          MailUtils.startMailChooser(getActivity(), result, true);
        }
        catch ( Exception e )
        {
          LogUtils.showErrorDialog( getActivity(), "Could not email log", e, false);
        }
      }
    }
  }

}
