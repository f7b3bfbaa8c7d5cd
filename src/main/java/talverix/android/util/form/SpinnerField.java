/*
 * Offers a fixed list of Option items in a Spinner. Each item shows its display text but stores
 * getText, so IntegerOption("High", 3) appears as "High" yet is read and written as "3". setValue
 * and getValue translate between that stored string and the current selection.
 */
package talverix.android.util.form;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

public class SpinnerField extends Spinner implements FormField {

	private String columnName;
	private String label;

	public SpinnerField(Context context, String columnName, String label, String[] optionsStr) {
		super(context);
		// Plain strings become StringOption, whose shown and stored text are the same.
		Option[] options = new Option[optionsStr.length];
		for (int i = 0; i < optionsStr.length; i++) {
			options[i] = new StringOption(optionsStr[i]);
		}
		initialize(context, columnName, label, options);
	}

	public SpinnerField(Context context, String columnName, String label, Option[] options) {
		super(context);
		initialize(context, columnName, label, options);
	}

	private void initialize(Context context, String columnName, String label, Option[] options) {
		this.columnName = columnName;
		this.label = label;
		ArrayAdapter<Option> aa = new ArrayAdapter<SpinnerField.Option>(context, android.R.layout.simple_spinner_item, options);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(aa);
	}

	@Override
	public void setValue(String value) {
		// Scans every item and keeps the last match. A value with no match, or null, leaves the
		// current selection as it was.
		for (int i = 0; i < getAdapter().getCount(); i++) {
			if (((Option) getAdapter().getItem(i)).getText().equals(value)) {
				setSelection(i);
			}
		}
	}

	@Override
	public String getValue() {
		// Assumes a selected item exists, which an empty option list does not provide.
		return ((Option) getSelectedItem()).getText();
	}

	@Override
	public String getColumnName() {
		return columnName;
	}

	@Override
	public View createLabel(Context context) {
		TextView label = new TextView(context);
		label.setText(this.label);
		return label;
	}

	@Override
	public View getEditView() {
		return this;
	}

	/**
	 * Implements CharSequence by handing each call to the display text, so the adapter's layout
	 * shows that text. Subclasses decide the stored value through getText.
	 */
	public static abstract class Option implements CharSequence {

		private String text;

		public Option(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

		@Override
		public char charAt(int index) {
			return text.charAt(index);
		}

		@Override
		public int length() {
			return text.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return text.subSequence(start, end);
		}

		abstract public String getText();

	}

	public static class StringOption extends Option {

		public StringOption(String text) {
			super(text);
		}

		@Override
		public String getText() {
			return toString();
		}
	}

	public static class IntegerOption extends Option {

		private int value;

		public IntegerOption(String text, int value) {
			super(text);
			this.value = value;
		}

		@Override
		public String getText() {
			return String.valueOf(value);
		}
	}

}
