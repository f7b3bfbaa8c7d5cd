/*
 * Lays out one SQLEditField editor per chosen column of an SQLBean and writes the edited text back
 * into the bean, and optionally to the database. The constructor builds the title row and the
 * editors. Each editor is kept both in column order and keyed by column name. commit validates
 * every field, runs an optional table commit script and converts the text into typed bean values.
 * It then calls the beforeCommit hooks, inserts, updates or keeps the row in memory, and finally
 * calls the afterCommit hooks. buildDialog must run before show, getDialog or setKeepOpen, because
 * only it sets the dialog, whose OK button drives commit. remoteQuery runs a content-provider
 * query on an AsyncTask and waits for its cursor.
 */
package talverix.android.apps.sql;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.script.ScriptRunner;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.widget.LookupTextView;

import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class SQLEditForm extends LinearLayout
{
  /**
   * Set only by buildDialog, so it stays null until that call; show, setKeepOpen and getDialog
   * dereference it and need buildDialog first.
   */
  EditDialog             m_dialog;

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private ArrayList      m_editors = new ArrayList();
  /**
   * Same editors keyed by column name for get(); with a duplicate column name the map keeps only
   * the last editor while the list holds both.
   */
  private HashMap        m_editmap = new HashMap();
  SQLBean                m_bean;
  private TextView       m_title;
  private boolean        m_editable;
  /**
   * SQLTransactionListener instances told before and after each successful commit path, after the
   * bean's own hooks.
   */
  private ArrayList      m_listeners = new ArrayList();
  /**
   * Passed to updateColumns so an update writes only the columns this form edits.
   */
  private String[]       m_columns;

  /**
   * In-memory commits copy values into the bean without touching the database; insert and update
   * also call the bean's insert or updateColumns.
   */
  public static final int TRANSACTION_MEMORY = 0;
  public static final int TRANSACTION_INSERT = 1;
  public static final int TRANSACTION_UPDATE = 2;
  
  Activity               m_act;

  public SQLEditForm(final Activity activity, final SQLBean bean) throws SQLException
  {
    // The shorter constructors fill in defaults; those without a column list edit every column the
    // bean reports.
    this(activity, bean, bean.getColumnNames(), null, true, true);
  }

  public SQLEditForm(final Activity activity, final SQLBean bean, final boolean showTitle) throws SQLException
  {
    this(activity, bean, bean.getColumnNames(), null, true, showTitle);
  }

  public SQLEditForm(final Activity activity, final SQLBean bean, final String[] columns) throws SQLException
  {
    this(activity, bean, columns, null, true, true);
  }

  public SQLEditForm(final Activity activity, final SQLBean bean, final String[] columns, final boolean editable)
      throws SQLException
  {
    // This editable-flag variant never shows the title icon row.
    this(activity, bean, columns, null, editable, false);
  }

  public SQLEditForm(final Activity activity, final SQLBean bean, final String[] columns, final TextView[] captions,
      final boolean editable, final boolean showTitle) throws SQLException
  {
    this(activity, bean, columns, captions, editable, showTitle, false);
  }

  public SQLEditForm(final Activity activity, final SQLBean bean, final String[] columns, final TextView[] captions,
      final boolean editable, final boolean showTitle, final boolean commitToDb) throws SQLException
  {
    super(activity);

    m_act = activity;
    m_bean = bean;
    m_columns = columns;
    m_editable = editable;
    m_title = new TextView(activity);

    setOrientation(LinearLayout.VERTICAL);

    // Five density-independent pixels converted to pixels, e.g. 10 px at density 2.0; the title
    // margin below is four times that.
    final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, getResources()
        .getDisplayMetrics());
    setPadding(padding, padding, padding, padding);

    // title
    if (showTitle)
    {
      final ImageView botInTab = new ImageView(activity);

      // Icon shows the update image when the bean has a selected row and the insert image
      // otherwise.
      botInTab.setImageResource(m_bean.hasRowSelected() ? R.drawable.sqlbean_update : R.drawable.sqlbean_insert);
      botInTab.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          {
            try
            {
              // The icon commits straight to the database; hasRowSelected is read again afterwards
              // so the icon follows any change in the bean's selection state caused by the commit.
              if (commit(m_bean.hasRowSelected() ? TRANSACTION_UPDATE : TRANSACTION_INSERT))
              {
                // change tab icon
                ((ImageView) v).setImageResource(m_bean.hasRowSelected() ? R.drawable.sqlbean_update
                    : R.drawable.sqlbean_insert);
              }
              else
              {
                // A false result means a validation step stopped the commit, with the reason
                // already set as an error on a field.
                LogUtils.showConfirmationDialog(m_act, "Error", "Unable to update bean", false);
              }
            }
            catch (final Exception e)
            {
              LogUtils.trace("E", this, "onClick", "Unable to update bean", e);
              LogUtils.showErrorDialog(m_act, "Unable to update bean", e, false);
            }
          }
        }
      });
      m_title.setText(m_bean.getTableName());

      final RelativeLayout r = new RelativeLayout(activity);
      final RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      p1.bottomMargin = padding * 4;

      final RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      // Title aligned left and the commit icon right within the same row.
      p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

      r.addView(m_title, p1);
      r.addView(botInTab, p2);
      addView(r, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
    else
    {
      addView(m_title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    LogUtils.debug(this, "init", "Editing[" + m_bean.getTableName() + "] " + Arrays.asList(columns));

    // When captions is non-null it is read in parallel with columns and needs at least
    // columns.length entries.
    for (int i = 0; i < columns.length; i++)
    {
      final String col_name = columns[i];

      // create edit field
      final SQLEditField f = new SQLEditField(activity, this, bean, col_name, captions == null ? null : captions[i],
          editable, true, true);

      // add to view
      addView(f, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

      // add to map
      m_editmap.put(col_name, f);

      // add to array
      m_editors.add(f);
    }

    // Marks the initial values as unmodified so isModified only reports later edits.
    clearChanges();
  }

  public void addTransactionListener(final SQLTransactionListener l)
  {
    m_listeners.add(l);
  }

  public AlertDialog getDialog()
  {
    return m_dialog;
  }

  public boolean isVerticalLayoutForced()
  {
    return false;
  }

  public void setTitle(final String title)
  {
    m_title.setText(title);
  }

  public TextView getTitleTextView()
  {
    return m_title;
  }

  public void setKeepOpen()
  {
    // The next dismiss is ignored while m_error is true; the cancel button or cancel() reset it.
    m_dialog.m_error = true;
  }

  /**
   * Unknown columns raise SQLException rather than returning null.
   */
  public SQLEditField get(final String columnName) throws SQLException
  {
    if (m_editmap.containsKey(columnName) == false)
      throw new SQLException("Field '" + columnName + "' not found in editor of " + m_bean.getTableName());
    return (SQLEditField) m_editmap.get(columnName);
  }

  public SQLBean getBean()
  {
    return m_bean;
  }

  public boolean isInsert()
  {
    return m_bean.hasRowSelected() == false;
  }

  public boolean isUpdate()
  {
    return m_bean.hasRowSelected();
  }

  public void refresh()
  {
    LogUtils.debug(this, "refresh", "Refreshing data of form with bean values");

    // Copies the bean's user-formatted value of each column into its editor.
    for (final SQLEditField f : (ArrayList<SQLEditField>) m_editors)
    {
      final String column = f.getColumnName();
      // update field reference
      f.setValue(m_bean.getColumnUserValue(column));
    }
  }

  public boolean isModified()
  {
    for (final SQLEditField e : (ArrayList<SQLEditField>) m_editors)
      if (e.isModified())
        return true;
    return false;
  }

  public void clearChanges()
  {
    for (final SQLEditField e : (ArrayList<SQLEditField>) m_editors)
      e.clearChanges();
  }

  /**
   * Each editor decides its visibility from a fresh snapshot of all trimmed values, so a rule may
   * depend on any other column.
   */
  public void fieldChanged()
  {
    final HashMap row = getDataAsMap();
    for (final SQLEditField e : (ArrayList<SQLEditField>) m_editors)
      e.evalVisibility(row);
  }

  /**
   * Keys are column names and values the trimmed editor text; empty text stays as an empty string
   * here.
   */
  public HashMap getDataAsMap()
  {
    final HashMap r = new HashMap();
    for (final SQLEditField e : (ArrayList<SQLEditField>) m_editors)
      r.put(e.getColumnName(), e.getValue().trim());
    return r;
  }

  @SuppressWarnings("unchecked")
  public boolean commit() throws InterruptedException, SQLException, ParseException, ExecutionException
  {
    // Update when the bean has a selected row, insert otherwise.
    return commit(m_bean.hasRowSelected() ? TRANSACTION_UPDATE : TRANSACTION_INSERT);
  }

  @SuppressWarnings("unused")
  public boolean commit(final int transactionType) throws InterruptedException, SQLException, ParseException,
      ExecutionException
  {
    LogUtils.debug(this, "commit", " bean [" + m_bean.getTableName() + "]: transaction type=" + transactionType
        + " on " + m_editors.size() + " field(s)");

    /**
     * 2. check validations
     */
    for (final SQLEditField f : (ArrayList<SQLEditField>) m_editors)
    {
      final String column = f.getColumnName();
      // Trimmed text decides emptiness: a value of spaces counts as empty and is later stored as
      // null.
      final String value = f.getValue().trim();

      LogUtils.debug(this, "commit", column + " = " + (value != null ? "'" + value + "'" : "<null>") + " isNotNull="
          + m_bean.isColumnNotNull(column));
      // An empty value fails first on the not-null check, then on the required check; the first
      // failing field gets the error and commit returns false at once.
      if (value.length() == 0)
      {
        if (m_bean.isColumnNotNull(column))
        {
          f.setError(DICConfig.getLabel("sqlbean_notnull"));
          LogUtils.debug(this, "commit", "aborted cause column " + column + " is null and is not nullable");
          return false;
        }
        else if (m_bean.isColumnRequired(column))
        {
          f.setError(DICConfig.getLabel("sqlbean_required"));
          LogUtils.debug(this, "commit", "aborted cause column " + column + " is null and is required");
          return false;
        }
      }
      else
      {
        // Non-empty values are checked only on LookupTextView editors; other editors' text goes on
        // to type conversion.
        if (!(f.getEditText() instanceof LookupTextView))
          continue; // ignore the check below - text is free form on such views
        final LookupTextView textView = (LookupTextView) f.getEditText();
        if (textView.hasValidSelection(m_act) == false)
        {
          if (value.length() == 0)
            textView.setError(DICConfig.getLabel("sqlbean_notnull"));
          else
            textView.setError(DICConfig.getLabel("sqlbean_softref_notfound") + " '" + value + "'");
          // The lookup has no valid selection for the typed text, so the commit stops with the
          // error on the lookup view.
          LogUtils.debug(this, "commit", "aborted cause softref not found for column " + column + " data=" + value);
          return false;
        }
      }
    }

    /**
     * 3. run transformations scripts
     */
    {
      // now, if tableName.commit exists, run it
      // it's supossed to set errors in fields to prevent commit
      final String commitScriptName = m_bean.getTableName() + ".commit";
      // Looks for a script named after the table, e.g. table orders gives orders.commit, and
      // passes it this form and an empty map. Only a Boolean false result stops the commit; null
      // or any other result lets it go on.
      final ScriptRunner bsh = ScriptRunner.getInstance(m_act);
      if (bsh.hasScript(commitScriptName))
      {
        final HashMap cr = new HashMap();
        final Object rc = bsh.execute(m_act, this, commitScriptName, cr);
        if (rc instanceof Boolean)
        {
          if ((Boolean) rc == false) // NULL || TRUE = commit to DB will happen
            return false;
        }
      }
    }

    /**
     * 4. copy data from field to dbsqlbean
     */
    for (final SQLEditField f : (ArrayList<SQLEditField>) m_editors)
    {
      final String columnName = f.getColumnName();
      final String value = f.getValue().trim();

      // Empty text becomes SQL null regardless of column type.
      if (value.length() == 0)
        m_bean.setNull(columnName);
      else
      {
        try
        {
          // Conversion follows the JDBC column type, e.g. an INTEGER column with "42" gets
          // setInt(42). DATE, TIME and TIMESTAMP text is parsed with the bean's user formats and
          // stored as epoch milliseconds through setLong.
          switch (m_bean.getColumnType(columnName))
          {
          case Types.BIT:
          case Types.BOOLEAN:
            m_bean.setBoolean(columnName, Boolean.valueOf(value));
            break;

          case Types.TINYINT:
          case Types.INTEGER:
          case Types.SMALLINT:
            m_bean.setInt(columnName, Integer.parseInt(value));
            break;

          case Types.BIGINT:
            m_bean.setLong(columnName, Long.parseLong(value));
            break;

          case Types.FLOAT:
          case Types.REAL:
          case Types.DOUBLE:
          case Types.NUMERIC:
          case Types.DECIMAL:
            m_bean.setDouble(columnName, SQLBean.getNumberFormat().parse(value).doubleValue());
            break;

          case Types.DATE:
            m_bean.setLong(columnName, SQLBean.getUserDateFormat().parse(value).getTime());
            break;

          case Types.TIME:
            m_bean.setLong(columnName, SQLBean.getUserTimeFormat().parse(value).getTime());
            break;

          case Types.TIMESTAMP:
            m_bean.setLong(columnName, SQLBean.getUserDateTimeFormat().parse(value).getTime());
            break;

          default:
            m_bean.setString(columnName, value);
            break;
          }

          // A successful conversion clears any earlier error on this field.
          f.setError(null);
        }
        catch (final Exception e)
        {
          // failed value conversion
          f.getEditText().requestFocus();
          // The field gets focus and the exception text, and the exception propagates. Fields
          // converted before it keep their new values in the bean.
          f.setError(e.toString());
          throw e;
        }
      }
    }
    
    // calls the beforeCommit method
    LogUtils.debug(this, "commit", "Calling beforeCommit");
    // Hooks run after conversion, so they see the new bean values and can set field errors that
    // abort the commit below.
    m_bean.beforeCommit();
    for(SQLTransactionListener l : (ArrayList<SQLTransactionListener>)m_listeners)
    {
      l.beforeCommit();
    }

    /**
     * 6. commit to database
     */
    // check errors
    for (final SQLEditField f : (ArrayList<SQLEditField>) m_editors)
      if (f.hasError())
      {
        // The erroneous column is nulled in the bean before returning false, so the bean does not
        // keep its converted value.
        m_bean.setNull(f.getColumnName());
        LogUtils.debug(this, "commit", "commit aborted cause " + f.getColumnName() + " has error");
        return false;
      }
    LogUtils.debug(this, "commit", "beforeCommit called");

    // Every branch that returns normally has already written all field values into the bean; only
    // the database write differs.
    switch (transactionType)
    {
    case TRANSACTION_MEMORY:
      /** do not sync with database */
      break;

    case TRANSACTION_INSERT:
      m_bean.insert();

      Toast.makeText(m_act, "Row inserted", Toast.LENGTH_SHORT)
        .show();
      break;

    case TRANSACTION_UPDATE:
      // Only the form's columns are written, leaving other bean columns untouched in the database.
      m_bean.updateColumns(m_columns);

      Toast.makeText(m_act, "Row updated", Toast.LENGTH_SHORT)
        .show();
      break;

    default:
      // Reached after the bean and hooks have already run, so an unknown type still leaves the
      // converted values in the bean.
      throw new IllegalArgumentException("Unssuported transaction type " + transactionType);
    }

    // update field references
    for (final SQLEditField f : (ArrayList<SQLEditField>) m_editors)
      f.setOriginalViewValue(m_bean.getColumnUserValue(f.getColumnName()));

    // After the database step, each editor's original value is reset from the bean so later edits
    // compare against the committed data. The log maps 0 to in memory, 1 to insert and anything
    // else to update.
    LogUtils.debug(this, "commit", "Succeed tx=" + (transactionType == 0 ? "in memory" : transactionType == 1 ? "insert" : "update"));
    
    // calls the afterCommit method
    LogUtils.debug(this, "commit", "Calling afterCommit");
    // After-hooks run only once the write and the reference update have succeeded.
    m_bean.afterCommit();
    for(SQLTransactionListener l : (ArrayList<SQLTransactionListener>)m_listeners)
    {
      l.afterCommit();
    }
    LogUtils.debug(this, "commit", "afterCommit called");

    // Resets the modification state so isModified reports false after a successful commit.
    clearChanges();

    return true;
  }

  /**
   * Blocks the calling thread in get() until the background query finishes. A query exception is
   * stored, shown in an error dialog, and a null cursor is returned.
   */
  public Cursor remoteQuery(final String sql) throws InterruptedException, ExecutionException
  {
    LogUtils.debug(this, "remoteQuery", "Performing remote query: " + sql);
    final RemoteQueryTask task = new RemoteQueryTask(sql);
    // The cursor comes from the result of get(), not from onPostExecute, so it is available as
    // soon as get returns.
    task.setCursor(task.execute().get());
    final Cursor cursor = task.getCursor();
    if (task.m_exception != null)
    {
      LogUtils.showErrorDialog(m_act, "Error performing remote query", task.m_exception, false);
    }
    LogUtils.debug(this, "remoteQuery", "Returns " + cursor);
    return cursor;
  }

  private class RemoteQueryTask extends AsyncTask<Void, Void, Cursor>
  {
    final String sql;
    private Cursor m_cursor;
    Exception m_exception;

    RemoteQueryTask(final String sql)
    {
      this.sql = sql;
    };

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected Cursor doInBackground(final Void... params)
    {
      try
      {
        // The SQL text travels as the selection argument to the REMOTE_SQL URI, with "cache" in
        // the sort-order position.
        return m_act.getContentResolver().query(Constants.REMOTE_SQL, null, sql, null, "cache");
      }
      catch (final Exception e)
      {
        m_exception = e;
        return null;
      }
    }

    @Override
    protected void onPostExecute(final Cursor result)
    {
      // The query leaves the edit dialog as it is: it may run before buildDialog, or from a script
      // while the dialog is open.
      LogUtils.debug(this, "remoteQuery", "onPostExecute " + result);
    }

    void setCursor(final Cursor c)
    {
      m_cursor = c;
    }

    Cursor getCursor()
    {
      return m_cursor;
    }

  }

  class EditDialog extends AlertDialog
  {
    /**
     * While true, dismiss does nothing, so the dialog stays open after a failed save or commit.
     */
    boolean m_error;

    public EditDialog(final Activity activity, final boolean editable, final boolean commitToDb)
    {
      super(activity);

      setCancelable(true);
      setCanceledOnTouchOutside(false);

      LogUtils.debug(this, "init", "creating dialog editable=" + editable + " commit_to_db=" + commitToDb);
      if (editable)
      {
        // The transaction type is fixed when the dialog is built; a later change of the bean's
        // selected row does not switch it between insert and update.
        final int commitType;
        if (commitToDb == false)
          commitType = TRANSACTION_MEMORY;
        else
          commitType = m_bean.hasRowSelected() ? TRANSACTION_UPDATE : TRANSACTION_INSERT;

        // The table's edit script runs once, while the dialog is being built.
        __bsh_edit(activity);

        setButton(DialogInterface.BUTTON_POSITIVE, DICConfig.getLabel("action_ok"),
            new DialogInterface.OnClickListener()
            {
              public void onClick(final DialogInterface dialog, final int which)
              {
                // call hook before data is validated for commit
                if (__bsh_save(activity))
                {
                  try
                  {
                    // A successful commit clears m_error, so the dismiss that follows the positive
                    // button closes the dialog.
                    m_error = !commit(commitType);
                  }
                  catch (final Exception e)
                  {
                    m_error = true;
                    LogUtils.showErrorDialog(activity, "onClick", e, false);
                  }
                }
                else
                {
                  m_error = true;
                  LogUtils.warn(this, "onClick", "Close ignored cause validation shell returned false");
                }
              }
            });

      }
      else if (commitToDb) // isEditable == false && isCommitToDb == true
      {
        // Committing needs the OK button, which only editable forms get.
        throw new IllegalArgumentException("A non editable form can't commit to db");
      }

      setButton(DialogInterface.BUTTON_NEGATIVE, DICConfig.getLabel("action_cancel"), new DialogInterface.OnClickListener()
      {
        public void onClick(final DialogInterface dialog, final int which)
        {
          // Cleared first so the overridden dismiss actually closes the dialog.
          m_error = false;
          dismiss();
        }
      });

      // Buttons are looked up only once the dialog is shown; the null checks cover a dialog
      // without that button.
      setOnShowListener(new OnShowListener()
      {
        public void onShow(final DialogInterface dialog)
        {
          Button b;

          // ok
          b = getButton(DialogInterface.BUTTON_POSITIVE);
          if (b != null)
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

          // cancel
          b = getButton(DialogInterface.BUTTON_NEGATIVE);
          if (b != null)
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        }
      });
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev)
    {
      // Forwards every touch to the activity's onUserInteraction before normal dispatch.
      m_act.onUserInteraction();
      return super.dispatchTouchEvent(ev);
    }

    @Override
    public void cancel()
    {
      // A back-key or programmatic cancel clears the error flag so the dialog can close even after
      // a failed commit.
      m_error = false;
      super.cancel();
    }

    @Override
    public void dismiss()
    {
      // Skipped while an error is pending, which keeps the form open for correction.
      if (!m_error)
        super.dismiss();
    }

    private void __bsh_edit(final Activity activity)
    {
      // Script named after the table with an .edit suffix; it receives this form and its result is
      // ignored.
      final String script = m_bean.getTableName() + ".edit";
      final ScriptRunner bsh = ScriptRunner.getInstance(activity);
      if (bsh.hasScript(script))
      {
        bsh.execute(activity, SQLEditForm.this, script, null);
      }
    }

    final boolean __bsh_save(final Activity activity)
    {
      final String script = m_bean.getTableName() + ".save";
      final ScriptRunner bsh = ScriptRunner.getInstance(activity);
      boolean accept = true;
      if (bsh.hasScript(script))
      {
        // Unlike the commit script, a null or non-Boolean result here counts as rejection and
        // keeps the dialog open.
        final Object preacceptResult = bsh.execute(activity, SQLEditForm.this, script, null);
        if (preacceptResult instanceof Boolean)
          accept = (Boolean) preacceptResult;
        else
        {
          LogUtils.warn(this, script, "missing or not boolean return from script: '" + preacceptResult + "'");
          accept = false;
        }
      }
      return accept;
    }
  }

  public AlertDialog buildDialog(final boolean commitToDB)
  {
    // Each call builds a new dialog and replaces the stored reference.
    m_dialog = new EditDialog(m_act, m_editable, commitToDB);
    return m_dialog;
  }

  public void show()
  {
    // Needs buildDialog to have run, otherwise m_dialog is null.
    m_dialog.show();
  }
}
