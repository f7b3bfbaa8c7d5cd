/*
 * Binds one form column, read from a row of a SQLArray, to an editor and its label. The
 * constructor reads names, table reference, expressions and flags from the row at position;
 * configure must then be called to attach listeners and input settings by flag and JDBC type. The
 * FormColumn accessors map onto editor properties: enabled means visible, read-only drives the
 * editor's enabled state, getValue and setDefault use the text, and setValue and getDefault use
 * the error text.
 */
package talverix.android.apps.modules.wms.form;

import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.wms.columns.FormColumn;
import talverix.android.apps.sql.SQLArray;

import java.sql.SQLException;
import java.sql.Types;

class RFColumn extends FormColumn {

	final WMSFormActivity activity;
	final EditText        editor;
	final SqlFormAction form;
	final TextView        label;

	public void configure() {

		// Runs before any listener is added, so if it sets text through setDefault, no
		// ColumnTextWatcher sees it.
		applyDefault();

		// col_hide 'D' branch: no watcher or focus listener is attached, so edits here trigger
		// neither dependency evaluation nor the required and change checks.
		if (this.nullable) {
			this.setReadOnly(false);
			this.setUnderlined(true);
			this.setRequired(false);

		} else if (this.mandatory) {
			this.setUnderlined(true);
			this.setRequired(false);
			this.setEnabled(false);

		} else {
			editor.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			editor.setSingleLine(true);

			// for reseting form flags and calling hidden or dependencies
			editor.addTextChangedListener( new ColumnTextWatcher(this) );

			// to validate required column and other checks after column change
			editor.setOnFocusChangeListener( new ColumnFocusListener(this) );

		}

		// adjust input type depending on column type

		switch (this.getJdbcType()) {
			// Digits plus '.' and ',' are accepted, right aligned, with at most 8 characters:
			// '12345,67' fits, a ninth character is rejected.
			case Types.NUMERIC:
			case Types.INTEGER:
				editor.setSingleLine();
				editor.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
				editor.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				editor.setFilters(new InputFilter[] {
						new LengthFilter(8) // max. length for numbers columns
				});
				break;

			case Types.CHAR:
				if (this.isPassword()) {
					editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				}
				break;

			// JDBC types not listed here keep the editor's default input settings.
			case Types.DATE:
				editor.setSingleLine();
				// don't want a keyboard popup for a DatePickerDialog
				editor.setClickable(true);
				// Since the editor cannot take focus, the change check depends on
				// DatePickerListener calling the focus listener itself.
				editor.setFocusable(false);

				DatePickerListener dateListener = new DatePickerListener(this);
				editor.setOnClickListener( new DatePickerClickListener(this, dateListener) );
				break;
		}

	}

	@Override
	public boolean isEnabled() {
		// Only VISIBLE counts as enabled, so INVISIBLE also reads as disabled.
		return editor.getVisibility() == View.VISIBLE;
	}

	@Override
	public void setEnabled(boolean enabled) {
		editor.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// The flag goes to editor.setEnabled unchanged, and ColumnEditText picks the text colour
		// from it.
		editor.setEnabled(readOnly);
	}

	@Override
	public String getDefault() {
		// Reads the error text that setValue writes; with no error set it returns null.
		return editor.getError() != null ? editor.getError().toString() : null;
	}

	@Override
	public void setValue(String value) {
		// A non-null value shows as the editor's error marker; ColumnFocusListener sets 'Data
		// required' this way and clears it with null.
		editor.setError(value);
	}

	@Override
	public String getValue() {
		return editor.getText().toString();
	}

	@Override
	public void setDefault(String value) {
		// Setting text fires ColumnTextWatcher when one is attached, which resets flags and
		// re-evaluates dependencies.
		editor.setText(value);
	}

	@Override
	public void refreshView() {
		// When the editor can take focus and has ColumnFocusListener, gaining focus records the
		// current text as the baseline for change detection.
		editor.requestFocus();
	}

	public EditText getEditText() {
		return editor;
	}

	public RFColumn(WMSFormActivity activity, SqlFormAction form, SQLArray ary, TextView label, int position)
				throws SQLException {

		super(form, position);

		this.activity = activity;
		this.form = form;
		this.label = label;

		// label is assigned first because ColumnEditText.setVisibility reaches it through this
		// column.
		this.editor = new ColumnEditText(this, activity);

		this.columnName = ary.getString(position, "col_name");
		this.displayName = ary.getString(position, "col_desc");

		// is display name empty ?
		if (this.displayName == null || this.displayName.trim().length() == 0) {
			this.displayName = this.columnName;
		}

		this.tableName = ary.getString(position, "sref_tabname");
		this.dbColumn  = ary.getString(position, "sref_colname");
		this.alias     = ary.getString(position, "sref_colalias");

		this.extraColumn = ary.getString(position, "sref_help_aux");
		this.whereExpr = ary.getString(position, "sref_help_cond");

		this.length   = ary.getInt(position,     "col_group");
		this.typeCode = ary.getString(position,   "col_type");

		this.altExpression = ary.getString(position, "col_after_sql");
		this.defaultExpr   = ary.getString(position, "col_default");
		this.conditionExpr = ary.getString(position, "col_hide_cond");
		this.constraint    = ary.getString(position, "col_check_exp");
		this.evalFallback  = ary.getString(position, "col_check_msg");

		// col_required and col_hide must be non-null, since equals is called on the fetched value.
		this.setRequired( ary.getString(position, "col_required").equals("S") );
		// col_hide 'S' marks mandatory and 'D' nullable; any other value leaves both false, which
		// configure treats as a normal editable field.
		this.mandatory    = ary.getString(position, "col_hide").equals("S");
		this.nullable     = ary.getString(position, "col_hide").equals("D");

		// parse dependencies after values are set
		parseDependencies();

		LogUtils.debug(this, "init", "RFColumn "+this.columnName+
				" group="+this.length+
				" hide_cond="+this.conditionExpr+
				" default="+this.defaultExpr);
	}

}
