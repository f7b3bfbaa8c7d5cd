/*
 * An edit field for one column of an ExtendedResultSet row. The constructor sets input type, key
 * listener and picker behaviour from the SQL column type. For a timestamp it replaces the shown
 * view with a DateTimeLayout, and for a referenced column it wraps the shown view in an
 * EditContainer with a lookup button. getView returns that outermost view. setValue loads a row
 * and records it as lastValue. commitChanges, called by the pickers and on focus loss, compares
 * the trimmed text with lastValue and passes changes to the row's change listener.
 */
package talverix.android.blobview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.font.BitmapUtils;
import talverix.android.form.view.AbstractResultRowView;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.Described;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.market.R;
import talverix.android.soap.parsers.objects.definition.LookupImageView;

import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;

public class DataEditText extends EditText implements TypedView {

	/**
	 * Shared by every instance and loaded from resources by the first one constructed.
	 */
	private static Drawable dateIcon;
	private static Drawable timeIcon;

	/**
	 * A pair of click-to-pick fields that stands in for a timestamp column. Both pickers write
	 * back into the outer DataEditText's text, which stays the value that commitChanges reads.
	 */
	class DateTimeLayout extends LinearLayout implements TypedView {

		public EditText dateField;
		public EditText timeField;

		public DateTimeLayout(Context context, boolean enabled) {
			super(context);
			dateField = new EditText(context);
			timeField = new EditText(context);
			dateField.setEnabled(enabled);
			timeField.setEnabled(enabled);
			dateField.setSingleLine();
			dateField.setClickable(true);
			// Not focusable, so a tap fires the click listener and opens a picker instead of the
			// keyboard.
			dateField.setFocusable(false);
			dateField.setCompoundDrawablesWithIntrinsicBounds(dateIcon, null, null, null);
			timeField.setSingleLine();
			timeField.setClickable(true);
			timeField.setFocusable(false);
			timeField.setCompoundDrawablesWithIntrinsicBounds(timeIcon, null, null, null);
			setOrientation(HORIZONTAL);
			// Zero width with weights 0.55 and 0.45 splits the row's width between date and time.
			addView(dateField, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.55f));
			addView(timeField, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.45f));

			CompositeDateListener dateListener = new CompositeDateListener(this, DataEditText.this);
			dateField.setOnClickListener(new CompositeDateClickListener(this, DataEditText.this, dateListener));

			CompositeTimeListener timeListener = new CompositeTimeListener(this, DataEditText.this);
			timeField.setOnClickListener(new CompositeTimeClickListener(this, DataEditText.this, timeListener));

		}

		@Override
		public View getView() {
			return this;
		}

		@Override
		public boolean showError(String error) {
			return DataEditText.this.showError(error);
		}

		@Override
		public void setEnabled(boolean enabled) {
			dateField.setEnabled(enabled);
			timeField.setEnabled(enabled);
		}

		/**
		 * Ignored, because the children's widths come from their layout weights.
		 */
		@Override
		public void setWidth(int w) {
		}

		@Override
		public void setValue(ExtendedResultSet data) throws SQLException {
			// A null date or time string clears the matching field instead of leaving the previous
			// row's text.
			String dstring = data.getDateString(columnIndex);
			if (dstring != null) {
				dateField.setText(dstring);
			} else {
				dateField.setText("");
			}

			String tstring = data.getTimeString(columnIndex);
			if (tstring != null) {
				timeField.setText(tstring);
			} else {
				timeField.setText("");
			}
			// The owner holds this row's value too, so a pick is judged against it.
			DataEditText.this.setText(dateField.getText() + " " + timeField.getText());
			// Trimmed like the value in commitChanges, so a row with neither date nor time gives
			// an empty string, not the single space that joins "" and "".
			lastValue = DataEditText.this.getText().toString().trim();
		}

	}

	/**
	 * Holds the display view beside a lookup button. It forwards TypedView calls to the outer
	 * field, and setValue to the held view, so callers can treat the container as the field and a
	 * timestamp loads through its DateTimeLayout.
	 */
	class EditContainer extends LinearLayout implements TypedView {

		public EditContainer(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}

		@Override
		public View getView() {
			return this;
		}

		@Override
		public boolean showError(String error) {
			return DataEditText.this.showError(error);
		}

		@Override
		public void setEnabled(boolean enabled) {
			DataEditText.this.setEnabled(enabled);
		}

		@Override
		public void setWidth(int w) {
			DataEditText.this.setWidth(w);
		}

		/**
		 * Child 0 is the view added first in the constructor: this field itself, or its
		 * DateTimeLayout for a timestamp.
		 */
		@Override
		public void setValue(ExtendedResultSet data) throws SQLException {
			((TypedView) getChildAt(0)).setValue(data);
		}

	}

	/**
	 * Set and cleared by FocusChangeListener, so a focus loss commits only after the field really
	 * held focus.
	 */
	boolean hasFocus;
	/**
	 * Blocks a second barcode scan while one is pending. setValue clears it.
	 */
	boolean scanning;
	int columnIndex;
	/**
	 * Column format text. A value starting with BARCODE makes gaining focus start a barcode scan.
	 */
	String format;
	private boolean required;
	private String tableName;
	private String columnName;

	/**
	 * Read from the column metadata and used only in the constructor to pick the input type.
	 */
	private int columnKind;
	/**
	 * The outermost view for this column: this field, a DateTimeLayout, or an EditContainer
	 * wrapping either one. getView returns it.
	 */
	private View displayView;

	/**
	 * The text last loaded or committed, and null until the first of these. commitChanges and
	 * hasChanges compare the trimmed current text with it.
	 */
	private String lastValue;

	AbstractResultRowView changeListener;

	/**
	 * Set only for date, time and timestamp columns. The picker listeners parse and format field
	 * text with them.
	 */
	SimpleDateFormat dateFormat;
	SimpleDateFormat timeFormat;
	/**
	 * The column reference from metadata. When present, a lookup button is added, and a changed
	 * value on focus loss starts a SoftReferenceTask.
	 */
	Described matchReference;

	public DataEditText(

	AbstractResultRowView changeListener,
			RenderResultSetActivity context,
			int columnIndex,
			int columnType,
			int length,
			boolean required,
			String format,
			ExtendedResultSet resultSet
			)
	{
		super(context);

		if (dateIcon == null) {
			Resources resources = getContext().getResources();
			dateIcon = resources.getDrawable(R.drawable.ic_list_edit_date);
			timeIcon = resources.getDrawable(R.drawable.ic_list_edit_time);
		}
		displayView = this;
		this.columnIndex = columnIndex;
		tableName = resultSet.getMetaInfo().getTableName(columnIndex);
		columnName = resultSet.getMetaInfo().getColumnName(columnIndex);
		this.required = required;
		this.changeListener = changeListener;
		this.format = format;
		columnKind = resultSet.getMetaInfo().getAttrCase(columnIndex);

		// The date format from the result set is made strict, so text such as a 32nd day fails to
		// parse instead of rolling into the next month.
		switch (columnType) {
		case Types.TIMESTAMP:
		case Types.TIME:
		case Types.DATE:
			dateFormat = resultSet.getDateFormat();
			// Time text always uses a 24-hour pattern, matching the 24-hour pickers.
			timeFormat = new SimpleDateFormat("HH:mm:ss");
			dateFormat.setLenient(false);
			break;
		}
		if (ExtendedResultSet.isDebugLogging()) {
			LogUtils2.logDebug(this, "init", "column[" + columnIndex + "] " + tableName + "." + columnName + " sqltype=" + columnType + " format="
					+ format);
		}
		// A positive length caps the number of characters accepted. Zero or a negative length adds
		// no length filter.
		if (length > 0) {
			InputFilter filter = new InputFilter.LengthFilter(length);
			setFilters(new InputFilter[] { filter });
		}
		setGravity(Gravity.CENTER_VERTICAL);
		setTypeface(Typeface.DEFAULT);
		setSpacing(2, 14);
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		// Text types get plain or upper-case text input, long text gets a scrolling multi-line
		// box, number types get DecimalKeyListener, and date and time types open pickers on tap.
		switch (columnType) {
		case Types.NVARCHAR:
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.NCHAR:
			setSingleLine();
			// attribute case 2 asks for upper-case input
			if (columnKind == 2) {
				setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
			} else {
				setInputType(InputType.TYPE_CLASS_TEXT);
			}
			break;

		case Types.CLOB:
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			// Card mode shows 10 lines and list mode 3.
			setLines(resultSet.isCardMode() ? 10 : 3);
			setGravity(Gravity.TOP);
			setHorizontallyScrolling(true);
			setHorizontalScrollBarEnabled(true);
			setVerticalScrollBarEnabled(true);
			setMovementMethod(new ScrollingMovementMethod());
			// attribute case 2 asks for upper-case input
			if (columnKind == 2) {
				setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
			} else {
				setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
			}
			break;

		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			setSingleLine();
			setKeyListener(DecimalKeyListener.getInstance(true, true, resultSet.getDecimalSeparator2()));
			setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			break;

		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			setSingleLine();
			// The only difference from the non-integer numeric case above is false as the second
			// flag.
			setKeyListener(DecimalKeyListener.getInstance(true, false, resultSet.getDecimalSeparator2()));
			setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			break;

		case Types.DATE: {
			setSingleLine();
			setClickable(true);
			// Not focusable, so a tap runs the click listener, which opens a picker seeded from
			// this field's text.
			setFocusable(false);
			DatePickerListener dateListener = new DatePickerListener(this);
			setOnClickListener(new DateFieldClickListener(this, dateListener));
			setCompoundDrawablesWithIntrinsicBounds(dateIcon, null, null, null);
		}
			break;

		case Types.TIME: {
			setSingleLine();
			setClickable(true);
			setFocusable(false);
			TimePickerListener timeListener = new TimePickerListener(this);
			setOnClickListener(new TimeFieldClickListener(this, timeListener));
			setCompoundDrawablesWithIntrinsicBounds(timeIcon, null, null, null);
		}
			break;

		case Types.TIMESTAMP: {
			setSingleLine();
			// For timestamps this field is not shown. Its text holds the date and time joined by a
			// space, filled in by the layout's pickers.
			displayView = new DateTimeLayout(context, true);
		}
			break;

		default:
			LogUtils2.logDebug(this, "init", "No input filter set for sqltype=" + columnType + " size=" + length);
		}

		// With a reference, the shown view takes all spare width and the lookup button sits to its
		// right at its natural size.
		matchReference = resultSet.getMetaInfo().getColumnRef(columnIndex);
		if (matchReference != null) {
			LookupImageView lookupView = new LookupImageView(context, resultSet.getDatabaseType(), matchReference, this);
			EditContainer tl = new EditContainer(context);
			tl.addView(displayView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			tl.addView(lookupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			displayView = tl;
		}

		if (changeListener != null) {
			// hack for enabling barcode capture inside DataEditText setOn OnFocusChangeListener
			setOnFocusChangeListener(new FocusChangeListener(this, context, resultSet));
		}
	}

	public String getTableName() {
		return tableName;
	}

	/** Checks required input and passes a changed value on to the change listener. */
	public void commitChanges() {
		// Trimmed, so input made only of whitespace counts as empty.
		String value = getText().toString().trim();
		// A required empty field shows an error and notifies no one. Otherwise any difference is
		// reported: with lastValue "5" and text " 7 ", the value "7" goes to updateValue.
		if (required && value.length() == 0) {
			String msg = getContext().getString(R.string.input_data_required);
			showError(msg);
			LogUtils2.logDebug(this, "ensureChangesCommited", "column " + tableName + "." + columnName + " requires data");
		} else if (!value.equals(lastValue)) {
			LogUtils2.logDebug(this, "ensureChangesCommited", "column " + tableName + "." + columnName + " set from '" + lastValue + "' to '" + value + "'");
			showError(null);
			if (changeListener != null) {
				changeListener.updateValue(this, columnIndex, value);
			}
		}
		// Recorded on every path, so committing the same text twice in a row reports it only once.
		lastValue = value;
	}

	/**
	 * The same trimmed comparison as commitChanges, with no side effects. It is true whenever
	 * lastValue is still null.
	 */
	final boolean hasChanges() {
		String value = getText().toString() .trim();
		return !value.equals(lastValue);
	}

	@Override
	public View getView() {
		return displayView;
	}

	@Override
	public boolean showError(String error) {
		// A null error clears the field's error indicator.
		super.setError(error);
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	public void setTextSize(int dp) {
	}

	@Override
	public void setWidth(int pixels) {
	}

	@Override
	public void setValue(ExtendedResultSet data) throws SQLException {
		// Loading a new row clears the scanning flag, so the next focus can start another scan.
		scanning = false;

		ColumnMetadata metainfo = data.getMetaInfo();
		// Numbers are formatted by the result set with the column's scale. Dates and times use the
		// result set's date and time strings, and null gives empty text.
		switch (metainfo.getColumnType(columnIndex)) {
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.INTEGER:
		case Types.NUMERIC:
		case Types.REAL:
		case Types.SMALLINT:
		case Types.TINYINT:
			setText(data.formatValue(metainfo.getColumnType(columnIndex), data.getObject(columnIndex), metainfo.getScale(columnIndex)));
			break;
		case Types.DATE: {
			String dstring = data.getDateString(columnIndex);
			if (dstring != null) {
				setText(dstring);
			} else {
				setText("");
			}
		}
			break;
		case Types.TIME: {
			String dstring = data.getTimeString(columnIndex);
			if (dstring != null) {
				setText(dstring);
			} else {
				setText("");
			}
		}
			break;
		case Types.TIMESTAMP:
			// Timestamps load through the DateTimeLayout's setValue, reached through getView or
			// the EditContainer's first child.
			throw new IllegalStateException("A timestamp should be accessed via its LinearLayout container");

		default:
			setText(data.getString(columnIndex));
		}
		// Stored as shown. commitChanges and hasChanges compare trimmed text against it.
		lastValue = getText().toString();
		showError(null);

		// stretch image to fit one line
		String columnName = data.getColumnText(data.getRow(), columnIndex);

		// The column text names a blob whose bytes become a left icon. A null name leaves the
		// icons unchanged, and a name with no bytes removes them.
		if (columnName != null) {
			byte[] img = data.getColumnBytes(columnName);

			if (img != null) {
				Drawable drawable;
				drawable = BitmapUtils.toDrawable(img);
				int targetSize = (int) getContext().getResources().getDimension(talverix.android.apps.R.dimen.common_32dp);
				// The icon is the smaller of the common_32dp dimension and the line height. For
				// example, 96 pixels against a 40-pixel line gives a 40-pixel square.
				targetSize = Math.min(getLineHeight(), targetSize);
				drawable.setBounds(0, 0, targetSize, targetSize);
				// setCompoundDrawables uses the drawable's own bounds, which is why they are set
				// just above.
				setCompoundDrawables(drawable, null, null, null);
			} else {
				setCompoundDrawables(null, null, null, null);
			}
		}
	}

	public void setSpacing(int add, int multiplier) {
	}

}
