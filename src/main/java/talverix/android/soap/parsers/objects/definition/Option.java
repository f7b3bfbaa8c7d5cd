/*
 * An executable option: a map of attributes (name, stmt, reload) plus an ordered list of
 * parameters. execute expands the statement against the current row. With no parameters it shows
 * an OK/Cancel dialog; otherwise it builds one input field per parameter, shaped by its SQL type
 * code, inside a ParameterInputDialog. Both paths end in a SaveTask that sends the statement
 * through the SOAP client. As a CharSequence the option reads as its name, so a list of options
 * can feed an AlertDialog item list directly.
 */
package talverix.android.soap.parsers.objects.definition;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.SqlTemplate;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.widget.NumericKeyListener;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Option  extends HashMap implements CharSequence
{
  /**
   * Order matters here, because ParameterInputDialog.validate pairs parameter i with input field
   * i.
   */
  ArrayList parameters;

  public Option(HashMap map){
    super(map);
    this.parameters=new ArrayList();
  }

  public String getName(){return (String)get("name");}
  /**
   * Only the exact string "true" enables reload. A missing or different value means no reload
   * after the task.
   */
  public boolean isReload(){return "true".equals((String)get("reload"));}

  /**
   * All the CharSequence methods delegate to the name, so a missing name makes charAt and length
   * throw NullPointerException.
   */
  public String toString(){return (String)get("name");}

  public char charAt(int position){ return toString().charAt(position);}
  public int    length(){ return toString().length();};
  public CharSequence subSequence(int start, int end){ return toString().subSequence(start, end); }

  public void addParameter(Parameter p){
    parameters.add(p);
  }

  /**
   * Base for parameter dialogs. The locked flag lets the OK button keep the dialog open when
   * validation fails. ToggleLockListener sets the flag from validate() inside the click, and the
   * dialog's own dismiss follows that click. DismissListener clears the flag on Cancel.
   */
  abstract class InputDialog extends AlertDialog
  {
    boolean locked;

    abstract public boolean validate();

    public InputDialog(Activity activity, ArrayList inputs, ArrayList typeCodes){
      super(activity);
      // getName here is the enclosing Option's name, reached through the inner-class link.
      setTitle(getName());
      setCancelable(true);
      setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.action_ok), new ToggleLockListener(this, Option.this));
      setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.action_cancel), new DismissListener(this ,Option.this));
    }

    /**
     * While the dialog is locked, closing is skipped, so a failed validation leaves the entered
     * values on screen.
     */
    public void dismiss(){
      if (!locked) super.dismiss();
    }
  }


  /**
   * Any exception, including one from statement expansion, is caught and logged with the raw
   * statement, so execution simply does not continue.
   */
  public void execute(mainApplication app, RenderResultSetActivity activity, ExtendedResultSet rs){
      try {
        // Placeholders are filled from rs at its current row before any dialog shows, so the
        // statement is bound to the row that was selected when the option was chosen.
        final String stmt=SqlTemplate.expandParams(rs, rs.getRow(), (String)get("stmt"), 2);
        // create params
        if (parameters.size()>0) {
          final ArrayList inputs=new ArrayList();
          final ArrayList typeCodes=new ArrayList();
          LinearLayout container=new LinearLayout(activity);
          container.setOrientation(LinearLayout.VERTICAL);
          Iterator it=parameters.iterator();
          while (it.hasNext()) {
            // create the edittext view for the param
            Parameter parameter=(Parameter)it.next();
            EditText et = new EditText(activity);
            int column_type=parameter.getType();
            // inputs and typeCodes grow together, one entry per parameter in parameter order, so
            // index i in each refers to the same parameter.
            inputs.add(et);
            typeCodes.add(column_type);
            switch (column_type) {
            // strings
            case Types.LONGNVARCHAR:
            case Types.NVARCHAR:
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
            case Types.CLOB:
                // multi line
                et.setLines(4);
                et.setGravity(Gravity.TOP);
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);//is multi line
                et.setMovementMethod(new ScrollingMovementMethod());
                break;
            // integers
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                  et.setSingleLine();
                  // The field accepts only numeric keys through NumericKeyListener, using the
                  // result set's decimal separator. Entries are right-aligned and capped at 10
                  // characters.
                  et.setKeyListener(NumericKeyListener.getInstance(true,false, rs.getDecimalSeparator2()));
                  et.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                  et.setFilters(new InputFilter[] {
                      new InputFilter.LengthFilter(10)
                  });
                break;
            // binaries, times and timestamps keep the default input
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.BLOB:
                break;
            // decimals
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                  et.setSingleLine();
                  // Same as the integer case, except for the key listener's second flag and a
                  // 16-character limit.
                  et.setKeyListener(NumericKeyListener.getInstance(true,true, rs.getDecimalSeparator2()));
                  et.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                  et.setFilters(new InputFilter[] {
                      new InputFilter.LengthFilter(16)
                  });
                break;
            // dates
            case Types.DATE:
                  et.setSingleLine();
                  et.setClickable(true);
                  // The field is clickable but not focusable, so a tap opens the date picker
                  // instead of the keyboard. DateSetListener writes the chosen date back into the
                  // field.
                  et.setFocusable(false);
                  DateSetListener dateListener=new DateSetListener(this, et, rs);
                  et.setOnClickListener(
                    new DatePickerClickListener(this, rs, dateListener));
                break;
            default:
                // single line
                et.setSingleLine();
                if (parameter.isUpshift()) {
                  et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                }else{
                  et.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                break;
            }

          TextView title=new TextView(activity);
          title.setText(parameter.getName2());
          // Parameters that are not input parameters still get a field, only disabled, so their
          // indexes keep lining up with the parameter list.
          if(!parameter.isInput()) et.setEnabled(false);

          if( parameter.hasReference() ) {
            // rs.getDatabaseType() is passed as the URL argument of the lookup icon.
            LookupImageView lookup = new LookupImageView(activity, rs.getDatabaseType(), parameter, et);
            LinearLayout lineLayout = new LinearLayout(activity);
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            // A width of 0 with weight 1 makes the field take the row width that the lookup icon
            // leaves free.
            lineLayout.addView(et, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            lineLayout.addView(lookup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            container.addView(title, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            container.addView(lineLayout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
          }else{
            container.addView(title, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            container.addView(et, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
          }
        }
          ScrollView sv=new ScrollView(activity);
          sv.addView(container);

          // inputs and typeCodes are passed twice: once for the base InputDialog constructor and
          // once for the fields that validate reads.
          InputDialog parameterDlg=new ParameterInputDialog(this, activity, inputs, typeCodes, inputs, typeCodes, rs, app, stmt, activity);

          // embed the scrollview in the dialog
          parameterDlg.setView(sv);

          parameterDlg.show();

        }else{
          // create simple ok/cancel dialog
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setTitle(getName());
          // The dialog is not cancelable, so only OK or Cancel closes it.
          builder.setCancelable(false);
          builder.setPositiveButton(R.string.action_ok, new ExecuteClickListener(this, rs, app, stmt, activity));
          builder.setNegativeButton(R.string.action_cancel, new CancelClickListener(this));
          builder.show();
        }
      } catch (Exception ee) {
        LogUtils2.logError(activity, "Failed to parse button "+this, (String)get("stmt"), ee);
      }
    }
}
