/*
 * Turns one column of an SQLBean row into an editable Android row: an optional label plus an
 * editor chosen from the column's metadata. The choice is made in this order: a reference to
 * another table (a spinner for small tables, a lookup box otherwise), then a fixed choice list,
 * then the SQL type. Whatever the widget, the column's text value is read back through
 * m_edit_text, while m_edit_view holds the outermost editor used for errors, enabling and
 * visibility. Edit listeners set m_modified and clear a shown error; the owning form can read and
 * reset that flag. When a form is given, visibility can follow an expression evaluated over the
 * form's data after each text edit.
 */
package talverix.android.apps.sql;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.util.SystemInfo;
import talverix.android.apps.util.expr.ExpressionException;
import talverix.android.apps.util.expr.ExpressionParser;
import talverix.android.apps.widget.LookupTextView;
import talverix.android.apps.widget.NumericKeyListener;
import talverix.android.font.ListViewUtils;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * All widgets are built in the constructor; afterwards only the value, error state, enabled state
 * and visibility change, never the kind of editor.
 */
public class SQLEditField extends LinearLayout
{
    //labels of required fields are represented in p-violet
    private static final int STYLE_COLOR_P_VIOLET = Color.parseColor("#F778A1");

    //column case: downshift/lowcase
    public static final int COL_CASE_DOWNSHIFT = 1;

    //column case: upsifhit/upcase
    public static final int COL_CASE_UPSHIFT = 2;

    //column case: none
    public static final int COL_CASE_NONE = COL_CASE_DOWNSHIFT;

	  /**
	   * Owning form, possibly null; without it the side-by-side landscape layout, visibility
	   * expressions and re-evaluation on edit are not used.
	   */
	  SQLEditForm  m_form;

    private String   m_colname;
    /**
     * Visibility expression set by setVisibleCondition; null or empty means the stored
     * m_visibility flag is simply applied again.
     */
    private String   m_edit_expr;

    private TextView m_edit_name;
    /**
     * Optional view showing the column's original value, written only by setOriginalViewValue;
     * null is allowed.
     */
    private TextView m_edit_orig;

    /**
     * Carries the column's text value for every kind of editor; in the spinner, choice-list and
     * timestamp cases it is not added to the layout and only holds the value.
     */
    EditText m_edit_text;
    /**
     * Outermost editor view; for lookups and wrapped integers it is a layout, not the EditText
     * itself.
     */
    private View m_edit_view;

    /**
     * Set to true by the edit listeners and cleared only by clearChanges; values written while
     * building are set before the text, checkbox and spinner listeners are attached or are
     * filtered out by them.
     */
    boolean  m_modified;
    /**
     * Tracks whether setError last got a message, so listeners only call setError(null) when an
     * error is showing.
     */
    private boolean  m_has_error;
    /**
     * Last visibility requested through setVisible; starts true.
     */
    private boolean  m_visibility;
    /**
     * Spinner background saved when an error border is first drawn, so it can be put back when the
     * error clears.
     */
    private Drawable m_background_backup;
    /**
     * True when the column format is POSITIVE in any letter case; only the integer down button
     * checks it.
     */
    boolean m_is_positive_only;

    /**
     * Builds label and editor for colname from the bean's column metadata and current value.
     * is_editable false disables the editor and skips the change listener, show_col_name false
     * omits the label, and enable_int_widget allows plus and minus buttons around integer fields.
     * SQLException can propagate from the reference spinner's database read.
     */
    public SQLEditField(final Activity activity,
                        SQLEditForm form,
                        SQLBean bean,
                        String colname,
                        TextView text_orig,
                        boolean is_editable,
                        boolean show_col_name,
                        boolean enable_int_widget) throws SQLException
    {
        super(activity);

        m_form = form;

        m_colname = colname;

        m_edit_orig = text_orig;

        m_visibility = true;

        // A non-null dest_table makes the column a reference to dest_column in that table, with
        // aux_column as an optional display column.
        final String dest_table  = bean.getColumnTabDest(colname);
        final String dest_column = bean.getColumnColDest(colname);
        final String aux_column  = bean.getColumnAuxDest(colname);
        // The condition goes through parseConditionVariables once here and is then reused for row
        // counts, the spinner query and the lookup.
        final String cond_query  = SQLBean.parseConditionVariables(bean.getColumnQryCond(colname));
        final String label       = bean.getColumnLabel(colname);
        final int col_size       = bean.getColumnSize(colname);
        final String format      = bean.getColumnFormat(colname);
        final int col_case       = bean.getColumnCase(colname);
        final boolean is_null    = bean.isNull(colname);

        // Format and flag feed only the integer down button; other input is not restricted by
        // them.
        m_is_positive_only = "POSITIVE".equalsIgnoreCase(format); 

        LogUtils.debug(this, "init", "colname="+colname+
                                     " isNull="+is_null+
                                     " data="+bean.getString(colname)+
                                     " tabdest="+dest_table+
                                     " coldest="+dest_column+
                                     " auxdest="+aux_column+
                                     " qrycond="+cond_query+
                                     " format="+format+
                                     " is_editable="+is_editable+
                                     " is_positive="+m_is_positive_only);

        if( show_col_name )
        {
            m_edit_name = new TextView(activity);
            m_edit_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            m_edit_name.setText(label==null?colname:label);
            m_edit_name.setPadding(2,2,4,2);
            //::TODO:: find a better way to show required fields
            if( bean.isColumnNotNull(colname) || bean.isColumnRequired(colname) )
            {
                // Columns that are NOT NULL or flagged required get the colored label; other
                // labels keep the default color.
                m_edit_name.setTextColor(STYLE_COLOR_P_VIOLET);
            }
        }

        // widget added to this layout, may wrap m_edit_text
        View widget;
        // field references another table (spinner or lookup)
        boolean is_reference_field = false;

        // No reference: a plain EditText serves both as value holder and as widget.
        if( dest_table == null )
        {
            m_edit_text = new EditText(activity);
            m_edit_text.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            m_edit_view = m_edit_text;
            widget = m_edit_text;
        }
        else
        {
            // look if dest table is available and have enough rows
            boolean table_available = Constants.existsTable(bean.getContentResolver(), dest_table);
            int rows = 0;
            // With a condition the rows are counted under it; without one the bean's cached row
            // count is used.
            if(table_available)
                rows = (cond_query != null) ?
                      new SQLBean(Constants.tableUri(dest_table)).getRowCount(cond_query, null, false):
                      new SQLBean(Constants.tableUri(dest_table)).getCachedRowCount();

            // A missing table or 50 or more rows selects the lookup box; otherwise every row goes
            // into a spinner. Example: 12 matching rows give a spinner, 50 give the lookup, and a
            // missing table gives the lookup with rows left at 0.
            if(  !table_available || (rows >= 50) )
            {
                is_reference_field = true;
                // The lookup displays aux_column, falling back to dest_column when there is none.
                final LookupTextView lookupTextView = new LookupTextView(activity,
                                         dest_table,
                                         dest_column,
                                         (aux_column != null) ? aux_column : dest_column,
                                         cond_query) {
                                                 // Inside this anonymous subclass, setText resolves
                                                 // to the lookup view's own method, so a picked value
                                                 // becomes the field's text and fires its text
                                                 // listeners.
                                                 @Override
                                                 public void valueSelected(String value) {
                                                     setText(value);
                                                 }
                                         };
                           
                // A disabled lookup cannot be filled in, so the column's required flag is turned
                // off in the bean.
                if(  !lookupTextView.isEnabled() )
                    bean.setColumnRequired(colname, false);
                m_edit_text = lookupTextView;

                // The editor view is the wrapper holding the lookup, its icon and an optional
                // display box, so m_edit_view differs from m_edit_text here.
                widget = __getSoftrefWidget(activity, lookupTextView, bean,
                                                 colname, dest_table, dest_column, aux_column, cond_query);
                m_edit_view = widget;
            }
            else
            {
                // The spinner is the visible editor; this EditText only gets text if a choice list
                // or a type case below writes one, since spinner selections do not update it.
                m_edit_text = new EditText(activity);
                m_edit_text.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

                widget = m_edit_view = __getSpinnerWidget(  activity,
                                          bean,
                                          dest_table,
                                          dest_column,
                                          aux_column,
                                          cond_query);
                is_reference_field = true;
            }
       }
       
       // Applied after the branches so every kind of m_edit_text gets the same 18sp size.
       m_edit_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

       if( !is_editable )
           m_edit_text.setEnabled(false);

       // A choice list takes precedence over the SQL type, and its combo replaces whatever widget
       // the reference branch built.
       if( bean.getColumnChoices(colname) != null )
       {
           if( !is_null ) m_edit_text.setText(bean.getString(colname));

           if( bean.isColumnMultiChoice(colname) )
               widget = __getMultiComboWidget(activity, bean);
           else
                widget = __getSingleComboWidget(activity, bean);
           m_edit_view = widget;
       }
       else
       {
          // Each case sets input rules and initial text on m_edit_text; DATE, TIME, TIMESTAMP,
          // BOOLEAN and button-wrapped integers also replace the widget.
          switch(bean.getColumnType(colname))
          {
              // TIMESTAMP WITH TIMEZONE NOT SUPPORTED HERE
              case Types.DATE:
                  m_edit_view = widget = __getDateWidget(activity, bean, is_null);
                  break;

              case Types.TIME:
              case Types.TIMESTAMP:
                  m_edit_view = widget = __getTimestampWidget(activity, bean, is_null, is_editable);
                  break;

              case Types.TINYINT:
              case Types.SMALLINT:
              case Types.INTEGER:
              case Types.BIGINT:
                  // The length filter caps input at col_size characters, so a size of 4 allows at
                  // most 4 characters.
                  m_edit_text.setSingleLine();
                  m_edit_text.setKeyListener(NumericKeyListener.getInstance(true, false, ','));
                  m_edit_text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                  m_edit_text.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(col_size) });

                  // A null value shows 0 rather than an empty box. Plus and minus buttons then
                  // wrap the field only for non-reference columns: a lookup view already sits
                  // inside its wrapper, and Android allows a view just one parent.
                  if( !is_null ) m_edit_text.setText(String.valueOf(bean.getLong(colname)));
                  else m_edit_text.setText("0");

                      // add increase and decrease buttons around the field
                  if( enable_int_widget && !is_reference_field )
                      m_edit_view = widget = __getIntegerWidget(activity, is_editable);
                  break;

              case Types.BOOLEAN:
              case Types.BIT:
                    // The checkbox keeps its own state and does not write into m_edit_text.
                    m_edit_view = widget = __getBooleanWidget(activity, bean);
                    break;

              case Types.NUMERIC: //numeric is an alias for decimal
              case Types.DECIMAL:
              case Types.FLOAT:
              case Types.REAL:
              case Types.DOUBLE:
                      // Same layout and length cap as integers, with a different
                      // NumericKeyListener setup.
                      m_edit_text.setSingleLine();
                      m_edit_text.setKeyListener(NumericKeyListener.getInstance(true, true, ','));
                      m_edit_text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                      m_edit_text.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(col_size) });
                      // Stored values are formatted through SQLBean's number format; a null value
                      // shows 0.
                      if( !is_null ) m_edit_text.setText(SQLBean.getNumberFormat().format(bean.getDouble(colname), 2, 2));
                      else m_edit_text.setText("0");
                      break;

              // unsupported types
              case Types.LONGVARBINARY:
              // Binary columns get no input rules or initial text, leaving an empty EditText.
              case Types.VARBINARY:
              case Types.BINARY:
              case Types.BLOB:
                  break;

              default:
                  // Other types become single-line text with the column's length cap.
                  m_edit_text.setSingleLine();
                  m_edit_text.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(col_size) });
                  // COL_CASE_UPSHIFT asks the keyboard for capitals; any other case value gives
                  // plain text input.
                  if( col_case == COL_CASE_UPSHIFT )
                      m_edit_text.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                  else
                      m_edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
                  if( !is_null ) m_edit_text.setText(bean.getString(colname));
                  break;

              case Types.LONGNVARCHAR:
              case Types.NVARCHAR:
              case Types.VARCHAR:
              case Types.NCLOB:
              case Types.CLOB:
              case Types.LONGVARCHAR:
              {
                  // Example: a VARCHAR of size 40 gets one-line text input, while size 80 or more
                  // gets four lines with multi-line input.
                  if( col_size < 80 )
                      m_edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
                  else
                  {
                      m_edit_text.setLines(4);
                      m_edit_text.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                  }

                  // Top gravity keeps the text at the top of a multi-line box.
                  m_edit_text.setGravity(Gravity.TOP);
                  m_edit_text.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(col_size) });

                  if( !is_null ) m_edit_text.setText(bean.getString(colname));
                  break;
              }
           }
        }

        // Only reached with a label; without one the widget alone fills the row.
        if( m_edit_name != null )
        {
            // Landscape with a form that does not force vertical layout puts label and editor side
            // by side; without a form, or in portrait, the label goes above.
            if( SystemInfo.isLandscape(activity.getWindowManager()) && (m_form != null) &&
                !m_form.isVerticalLayoutForced() )
            {
                setOrientation(HORIZONTAL);

                //::TODO:: calculate this dinamically?!
                m_edit_name.setGravity(Gravity.RIGHT);
                // Zero widths with weights 0.4 and 1.0 give the label 0.4/1.4, about 29%, of the
                // row and the editor the rest.
                LayoutParams label_lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.4f);
                label_lp.gravity = Gravity.TOP;

                LayoutParams text_lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
                text_lp.gravity = Gravity.TOP;

                addView(m_edit_name, label_lp);
                addView(widget, text_lp);
            }
            else
            {
                setOrientation(VERTICAL);
                m_edit_name.setGravity(Gravity.LEFT);
                addView(m_edit_name, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                addView(widget, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        }
        else
            addView(widget, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                  
        // Disabling the outer widget covers wrapped layouts as well; only editable fields get the
        // change listener.
        if( ! is_editable )
            widget.setEnabled(false);
        else
        {
            // Attached after all initial setText calls, so building the field does not mark it
            // modified.
            m_edit_text.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    m_modified = true;
                    if( m_has_error )
                        setError(null);
                    // Each edit re-evaluates this field's own visibility expression against the
                    // form's current data.
                    if( m_form != null )
                       evalVisibility(m_form.getDataAsMap());
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });
            // Focusing the field selects its whole text, so typing replaces the old value.
            m_edit_text.setSelectAllOnFocus(true);
        }

        // The content description carries the column name.
        setContentDescription(m_colname);
    }

    public String getColumnName()
    {
        return m_colname;
    }

    public boolean isModified()
    {
        return m_modified;
    }

    public void clearChanges()
    {
        m_modified = false;
    }

    public EditText getEditText()
    {
        return m_edit_text;
    }

    public View getEditWidget()
    {
        return m_edit_view;
    }

    /**
     * Blank means nothing but whitespace; the text is trimmed before its length is checked.
     */
    public boolean isEmpty()
    {
        return getValue().trim().length() == 0;
    }
    
    public String getString()
    {
        return getValue();
    }
    
    /**
     * Reads m_edit_text only, so for reference spinners and checkboxes the result does not follow
     * the selection shown on screen.
     */
    public String getValue()
    {
        return m_edit_text.getText().toString().trim();
    }
    
    /**
     * On editable fields setting text fires the change listener and marks the field modified;
     * lookup fields then get setValid called.
     */
    public void setValue(String value)
    {
        m_edit_text.setText(value);
        if( m_edit_text instanceof LookupTextView )
            ((LookupTextView)m_edit_text).setValid();
    }
    
    /**
     * Does nothing when no original-value view was given.
     */
    public void setOriginalViewValue(String value)
    {
        if( m_edit_orig != null ) m_edit_orig.setText(value);
    }

    public boolean hasError()
    {
        return m_has_error;
    }
    
    /**
     * A non-null msg shows an error and moves focus to the editor; null clears it. An EditText
     * uses its own error display, a Spinner gets a red border, and a LinearLayout passes the
     * message to its first EditText child; other editor types only update m_has_error and focus.
     */
    public void setError(String msg)
    {
        m_has_error = (msg != null);

        if( m_edit_view instanceof EditText )
               ((EditText)m_edit_view).setError(msg);
        else if ( m_edit_view instanceof Spinner )
        {
            if( msg != null )
            {
                // Saving only while no backup exists keeps a repeated error from storing the red
                // shape as the original background, which is restored once the error is cleared.
                if( m_background_backup == null )
                    m_background_backup = m_edit_view.getBackground();

                GradientDrawable shape = new GradientDrawable();
                // Eight values set x and y radii of 5 pixels for each of the four corners; the
                // 4-pixel red stroke on white marks the error.
                shape.setCornerRadii(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 });
                shape.setStroke(4, Color.RED);
                shape.setColor(Color.parseColor("#FFFFFFFF"));

                m_edit_view.setBackgroundDrawable(shape);
            }
            else if( m_background_backup != null )
                m_edit_view.setBackgroundDrawable(m_background_backup);
        }
        else if( m_edit_view instanceof LinearLayout )
        {
            LinearLayout layout = (LinearLayout)m_edit_view;
            // Only the first EditText child gets the message; in the integer layout that is
            // m_edit_text between its two icons.
            for(int i=0; i<layout.getChildCount(); i++)
            {
                if( layout.getChildAt(i) instanceof EditText )
                {
                    ((EditText)layout.getChildAt(i)).setError(msg);
                    break;
                }
            }
        }

        // Focus moves only when an error is set, so clearing an error while typing does not jump
        // focus.
        if( msg != null )
            m_edit_view.requestFocus();
    }

    /**
     * Only EditText and Spinner editors are switched; other editor types and the row layout itself
     * keep their enabled state.
     */
    @Override
    public void setEnabled(boolean is_enabled)
    {
        if( m_edit_view instanceof EditText )
           ((EditText)m_edit_view).setEnabled(is_enabled);
        else if ( m_edit_view instanceof Spinner )
           ((Spinner)m_edit_view).setEnabled(is_enabled);
    }

    /**
     * GONE takes editor and label out of layout, so hidden fields leave no empty space.
     */
    public void setVisible(boolean visible)
    {
        m_visibility = visible;
        m_edit_view.setVisibility(m_visibility?View.VISIBLE:View.GONE);
        if( m_edit_name != null )
            m_edit_name.setVisibility(m_visibility?View.VISIBLE:View.GONE);
    }
    
    /**
     * The expression is evaluated over the form's data, so a form is required; it is evaluated
     * once right away.
     */
    public void setVisibleCondition(String expr)
    {
        m_edit_expr = expr;
        if( m_form == null )
            throw new IllegalArgumentException("Visibility conditions can only be used with forms");

        evalVisibility(m_form.getDataAsMap());
    }

    /**
     * A non-zero result shows the field and zero hides it, so a result of 1 or -2 shows it and 0
     * hides it. An ExpressionException shows the field and is logged. Without an expression the
     * last stored visibility is applied again.
     */
    public void evalVisibility(HashMap map)
    {
        if( m_edit_expr != null && m_edit_expr.length() > 0 )
        {
            try
            {      
                double value = ExpressionParser.parse(map, m_edit_expr).evaluateWithEmptyContext();

                LogUtils.debug(this, "__eval", "Expression for field "+m_colname+": <"+
                                               m_edit_expr+"> = "+value);

                setVisible(value != 0);
            }
            catch(ExpressionException e)
            {
                setVisible(true);
                LogUtils.error(this, "eval", "Error in expresion for field "+m_colname+": <"+
                                             m_edit_expr+">", e);
            }
        }
        else
            setVisible(m_visibility);
    }
    
    /**
     * Passes the choices and the current column string to MultiSpinner; its selection callback
     * only marks the field modified and clears an error.
     */
    private MultiSpinner __getMultiComboWidget(final Activity activity, SQLBean bean)
    {
        ArrayList choices = bean.getColumnChoices(m_colname);

        // populate spinner
        final MultiSpinner spinner = new MultiSpinner(activity);
        spinner.setItems(choices,
                         bean.getString(m_colname),
                         new MultiSpinner.MultiSpinnerListener() {
                              public void onItemsSelected(boolean[] selected, String selection) {
                                 m_modified = true;
                                 if( m_has_error )
                                     setError(null);
                              }
                         });

        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);

        return spinner;
    }
    
    private Spinner __getSingleComboWidget(final Activity activity, SQLBean bean)
    {
        final ArrayList choices = bean.getColumnChoices(m_colname);
          
        // initialize spinner
        int select = 0;
        // Looks for an element equal to a SQLChoice built from the stored string and an empty
        // second argument; when indexOf returns -1 the first choice is selected.
        select = choices.indexOf(new SQLChoice(bean.getString(m_colname), ""));
        if( select < 0 )
            select = 0;

        // populate spinner
        ArrayAdapter<SQLChoice> adapter = new ArrayAdapter<SQLChoice>(activity, android.R.layout.simple_spinner_item, choices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = new Spinner(activity);
        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);
        spinner.setAdapter(adapter);
        spinner.setSelection(select);

        // The initial position is kept because Android calls onItemSelected for the initial
        // selection after layout; comparing against it keeps that call from marking the field
        // modified.
        final int selected = select;

        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                          boolean setted = (selected != position);
                                          if( setted ) {
                                              m_modified = true;
                                              if( m_has_error ) setError(null);
                                          }
                                      }
                public void onNothingSelected(AdapterView<?> parent) { }
                });

        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);

        return spinner;
    }
    
    /**
     * Fills a spinner with every row of dest_table matching cond_query, in the bean's order,
     * showing the view column (or dest_column) and keeping dest_column as key.
     */
    private Spinner __getSpinnerWidget(Activity activity, SQLBean bean, String dest_table,
                                       String dest_column, String view_column,
                                       String cond_query) throws SQLException
    {
        Spinner spinner = new Spinner(activity);
        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);

        SQLBean subbean = new SQLBean(Constants.tableUri(dest_table));
        // Column 0 is the rowid aliased as _id, column 1 the key and column 2 the display value;
        // the loop reads columns 1 and 2.
        Cursor cursor = subbean.getCursor(new String[]{
                                                      "rowid _id",
                                                      dest_column,
                                                      (view_column == null)?dest_column:view_column
                                                      },
                                      cond_query,
                                      null,
                                      subbean.getOrderBy());

        String default_value = bean.getString(m_colname);
        int select = 0;

        ArrayAdapter<Entry> adapter = new ArrayAdapter<Entry>(activity, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        int entry_number_ = 0;
        // The blank entry with a null key takes position 0, so row n of the cursor lands at
        // position n and a null or unmatched stored value selects the blank.
        adapter.add(new Entry(null, ""));

        while(cursor.moveToNext())
        {
            entry_number_++;
            String key   = cursor.getString(1);
            String value = cursor.getString(2);
            // Example: if the stored value equals the key of the third row, select becomes 3; with
            // duplicate keys the last match wins.
            if( key != null && key.equals(default_value) )
                select = entry_number_;
            adapter.add(new Entry(key, value));
        }
        // Closed once all rows are copied into the adapter, which keeps its own Entry objects.
        cursor.close();

        spinner.setAdapter(adapter);
        spinner.setSelection(select);

        // Same initial-selection guard as the single-choice spinner.
        final int selected = select;

        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                          boolean setted = (selected != position);
                                          if( setted ) {
                                              m_modified = true;
                                              if( m_has_error ) setError(null);
                                          }
                                      }
                public void onNothingSelected(AdapterView<?> parent) { }
                });

        return spinner;
    }

    /**
     * Wraps the lookup with a clickable icon and, when a display column is given, a disabled text
     * box showing that column's value for the typed key. The wrapper is a RelativeLayout in
     * landscape and nested LinearLayouts otherwise.
     */
    private static ViewGroup __getSoftrefWidget(  final Activity activity,
                                                  final LookupTextView lookupTextView,
                                                  final SQLBean bean,
                                                  final String colname,
                                                  final String dest_table,
                                                  final String dest_column,
                                                  final String view_column,
                                                  final String cond_query)

    {
        final EditText aux_textbox = (view_column != null)?new EditText(activity):null;
        // The condition is joined with AND to the key match used by the display box; empty when
        // there is none.
        final String query = (cond_query != null)?" AND "+cond_query:"";

        if( aux_textbox != null )
        {
            aux_textbox.setEnabled(false);
            lookupTextView.setRelatedTextWidget(aux_textbox);
            // On each change the display box is refreshed: empty text clears it, otherwise the
            // table is queried for the view column of the row whose dest_column equals the text.
            lookupTextView.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    public void afterTextChanged(Editable s) {
                        String key = lookupTextView.getText().toString();
                        if( key.length() == 0 )
                        {
                            aux_textbox.setText("");
                            return;
                        }
                        try
                        {
                            SQLBean query_bean = new SQLBean(Constants.tableUri(dest_table));
                            // Single quotes in the key are doubled inside the quoted literal, so
                            // O'Neil becomes 'O''Neil'. Only the first row is read; no row leaves
                            // the box empty.
                            Cursor cursor = query_bean.getCursor(new String[]{ view_column },
                                                                 dest_column+"='"+key.replace("'", "''")+"'"+query,
                                                                 null,
                                                                 null);
                            String view_value = cursor.moveToFirst() ? cursor.getString(0) : null;
                            cursor.close();
                            aux_textbox.setText(view_value == null ? "" : view_value);
                        }
                        catch(Exception e)
                        {
                            // Failures are logged and the box keeps its previous text.
                            LogUtils.error(this, "afterTextChanged", "reading related value", e);
                        }
                    }
                });
        }

        ImageView iv_icon = new ImageView(activity);
        iv_icon.setImageResource(R.drawable.sqlbean_softref);
        // The icon opens the lookup dialog only when the lookup is enabled; otherwise it has no
        // click handler.
        if( lookupTextView.isEnabled() )
        iv_icon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                    lookupTextView.showDialog(dest_column, "", cond_query, dest_table, activity, colname, lookupTextView.getText().toString());
            }
        });

        ViewGroup layout = null;

        // prepare layout
        if( SystemInfo.isLandscape(activity.getWindowManager()) )
        {
            RelativeLayout relativeLayout = new RelativeLayout(activity);
            relativeLayout.setGravity(Gravity.TOP);

            // RelativeLayout rules refer to views by id, so both views need generated ids before
            // LEFT_OF and BELOW are added.
            lookupTextView.setId(ListViewUtils.generateViewId());
            iv_icon.setId(ListViewUtils.generateViewId());

            RelativeLayout.LayoutParams autoCompleteParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The icon is pinned right, the lookup fills the space left of it and the display box
            // sits below the lookup.
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            autoCompleteParams.addRule(RelativeLayout.LEFT_OF, iv_icon.getId());
            descParams.addRule(RelativeLayout.BELOW, lookupTextView.getId());

            relativeLayout.addView(lookupTextView, autoCompleteParams);
            relativeLayout.addView(iv_icon, buttonParams);
            if( aux_textbox != null )
                relativeLayout.addView(aux_textbox, descParams);

            layout = relativeLayout;
        }
        else
        {
            // prepare layout
            LinearLayout autoBox = new LinearLayout(activity);
            autoBox.setOrientation(HORIZONTAL);

            // Zero width with weight 1 lets the lookup take all width the icon leaves.
            autoBox.addView(lookupTextView, new LayoutParams(0,LayoutParams.WRAP_CONTENT,1.0f));
            autoBox.addView(iv_icon, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            if( aux_textbox != null )
            {
                LinearLayout tableLayout = new LinearLayout(activity);
                tableLayout.setOrientation(VERTICAL);

                tableLayout.addView(autoBox, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                tableLayout.addView(aux_textbox, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                layout = tableLayout;
            }
            else
                layout = autoBox;
        }

        return layout;
    }

    /**
     * Starts from the bean's boolean and only marks the field modified on toggle; it does not
     * clear a shown error.
     */
    private CheckBox __getBooleanWidget(Activity activity, SQLBean bean)
    {
        CheckBox cb = new CheckBox(activity);
        cb.setChecked(bean.getBoolean(m_colname));
        cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    m_modified = true;
                }
        });

        return cb;
    }

    /**
     * Places m_edit_text between minus and plus icons; the icons get click handlers only when the
     * field is editable.
     */
    private LinearLayout __getIntegerWidget(Activity activity, boolean is_editable)
    {
        ImageView iv_up_button = new ImageView(activity);
        ImageView iv_down_button = new ImageView(activity);

        iv_up_button.setImageResource(R.drawable.sqlbean_add);
        iv_down_button.setImageResource(R.drawable.sqlbean_del);

        if( is_editable )
        {
            iv_up_button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Empty text counts as 0, so plus on an empty field gives 1. Text that
                    // Integer.parseInt rejects, including values outside int range, shows the
                    // exception text as the field error.
                    String val = m_edit_text.getText().toString();
                    if( val.length() == 0 )
                        val = "0";
                    try
                    {
                        int num = Integer.parseInt(val);
                            num++;
                        m_edit_text.setText(String.valueOf(num));
                        m_edit_text.setError(null);
                    }
                    catch(NumberFormatException e)
                    {
                        LogUtils.error(this, "onClick", "increasing number", e);
                        m_edit_text.setError(e.toString());
                    }
                }
            });

            iv_down_button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    String val = m_edit_text.getText().toString();
                    if( val.length() == 0 )
                        val = "0";
                    try
                    {
                        int num = Integer.parseInt(val);
                            // Example: at 0 on a POSITIVE field the result -1 is dropped and the
                            // text stays 0; on other fields it becomes -1.
                            num--;

                        // positive-only fields do not go below zero
                        if( ! m_is_positive_only || num >= 0 )
                        {
                            m_edit_text.setText(String.valueOf(num));
                            m_edit_text.setError(null);
                        }
                    }
                    catch(NumberFormatException e)
                    {
                        LogUtils.error(this, "onClick", "decreasing number", e);
                        m_edit_text.setError(e.toString());
                    }
                }
            });
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(HORIZONTAL);
        ll.addView(iv_down_button, params);
        // Zero width with weight 1 gives the text all width between the two icons.
        ll.addView(m_edit_text, new LayoutParams(0,LayoutParams.WRAP_CONTENT,1.0f));
        ll.addView(iv_up_button, params);

        return ll;
    }

    /**
     * Shows the date in the user date format and opens a DatePickerDialog on tap; a null value
     * leaves the text empty and the picker starts at the current date.
     */
    public EditText __getDateWidget(final Activity activity, SQLBean bean, boolean is_null)
    {
        if( !is_null ) m_edit_text.setText(SQLBean.getUserDateFormat().format(bean.getDate(m_colname)));

        m_edit_text.setSingleLine();
        m_edit_text.setClickable(true);
        // Not focusable, so a tap reaches the click listener and the picker instead of starting
        // keyboard input.
        m_edit_text.setFocusable(false);

        // The calendar lives on between picks, so the dialog reopens at the last chosen date.
        final Calendar calendar = Calendar.getInstance();
        if( !is_null ) calendar.setTimeInMillis(bean.getDate(m_colname).getTime());

        final OnDateSetListener dateListener = new OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                m_edit_text.setText(SQLBean.getUserDateFormat().format(calendar.getTime()));
                // The field never gains focus, so any focus listener set on it is called with
                // hasFocus false to report the change; the text change itself still fires the
                // constructor's watcher.
                if ( m_edit_text.getOnFocusChangeListener() != null ) {
                    m_edit_text.getOnFocusChangeListener().onFocusChange(m_edit_text, false);
                } else {
                    LogUtils.warn(this, "onDateSet", "listener not defined, change will not be notified");
                }
            }
        };

        m_edit_text.setOnClickListener(new OnClickListener() {
                                           public void onClick(View v) {
                                               DatePickerDialog dialog = new DatePickerDialog (getContext(),
                                                                                              dateListener,
                                                                                              calendar.get(Calendar.YEAR),
                                                                                              calendar.get(Calendar.MONTH),
                                                                                              calendar.get(Calendar.DAY_OF_MONTH));
                                               dialog.show();
                                           }
        });
        return m_edit_text;
    }

    /**
     * Splits the value into a date box and a time box, each with its own picker, and keeps the
     * combined date-time text in m_edit_text, which is not placed in the layout.
     */
    private LinearLayout __getTimestampWidget(final Activity activity, SQLBean bean, boolean is_null, boolean is_editable)
    {
        if( !is_null ) m_edit_text.setText(SQLBean.getUserDateTimeFormat().format(bean.getTimestamp(m_colname)));

        final EditText date = new EditText(activity);
        final EditText time = new EditText(activity);
 
        date.setEnabled(is_editable);
        time.setEnabled(is_editable);

        date.setSingleLine();
        date.setClickable(true);
        date.setFocusable(false);
        if( !is_null ) date.setText(SQLBean.getUserDateFormat().format(bean.getDate(m_colname)));

        time.setSingleLine();
        time.setClickable(true);
        time.setFocusable(false);
        if( !is_null ) time.setText(SQLBean.getUserTimeFormat().format(bean.getDate(m_colname)));

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(HORIZONTAL);

        // The date box takes 0.6 and the time box 0.4 of the row width.
        layout.addView(date, new LayoutParams(0,LayoutParams.WRAP_CONTENT,0.6f));
        layout.addView(time, new LayoutParams(0,LayoutParams.WRAP_CONTENT,0.4f));

        // Both pickers share this calendar, so picking a date keeps the chosen time and vice
        // versa; example: at 10:30 on one day, choosing another date gives that date at 10:30.
        final Calendar calendar = Calendar.getInstance();
        if( !is_null ) calendar.setTimeInMillis(bean.getTimestamp(m_colname).getTime());

        final OnDateSetListener dateListener = new OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                date.setText(SQLBean.getUserDateFormat().format(calendar.getTime()));
                // m_edit_text receives the full date-time text after each pick, so getValue
                // returns date and time together.
                m_edit_text.setText(SQLBean.getUserDateTimeFormat().format(calendar.getTime()));

                if ( m_edit_text.getOnFocusChangeListener() != null )
                    m_edit_text.getOnFocusChangeListener().onFocusChange(m_edit_text, false);
            }
        };

        date.setOnClickListener(new OnClickListener() {
                                           public void onClick(View v) {
                                               DatePickerDialog dialog = new DatePickerDialog (getContext(),
                                                                                              dateListener,
                                                                                              calendar.get(Calendar.YEAR),
                                                                                              calendar.get(Calendar.MONTH),
                                                                                              calendar.get(Calendar.DAY_OF_MONTH));
                                               dialog.show();
                                           }
        });

        final OnTimeSetListener timeListener = new OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                time.setText(SQLBean.getUserTimeFormat().format(calendar.getTime()));
                m_edit_text.setText(SQLBean.getUserDateTimeFormat().format(calendar.getTime()));

                if ( m_edit_text.getOnFocusChangeListener() != null )
                    m_edit_text.getOnFocusChangeListener().onFocusChange(m_edit_text, false);
            }
        };

        time.setOnClickListener(new OnClickListener() {
                                           public void onClick(View v) {
                                               // The time dialog follows the device's 12- or
                                               // 24-hour setting.
                                               boolean is24h = DateFormat.is24HourFormat(getContext());

                                               TimePickerDialog dialog = new TimePickerDialog (getContext(),
                                                                                              timeListener,
                                                                                              calendar.get(Calendar.HOUR_OF_DAY),
                                                                                              calendar.get(Calendar.MINUTE),
                                                                                              is24h);
                                               dialog.show();
                                           }
        });
        
        return layout;
    }
    
    /**
     * Spinner item pairing a stored key with its display text; toString returns the display text,
     * which ArrayAdapter uses as the label. The blank first entry has a null key.
     */
    public static class Entry
    {
        public String m_key;
        public String m_val;
        
        public Entry(String key, String val) { m_key = key; m_val = val; }
        
        public String getKey() { return m_key; }
        @Override
        public String toString() { return m_val; }
    }
}
