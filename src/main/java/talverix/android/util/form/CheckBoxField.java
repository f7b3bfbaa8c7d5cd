/*
 * Shows a yes/no choice but stores it as one of two strings: "0" and "1" by default, or the pair
 * given to the five-argument constructor. setValue turns a stored string into the checked state,
 * and getValue turns it back.
 */
package talverix.android.util.form;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class CheckBoxField extends CheckBox implements FormField {

	private String columnName;
	private String label;

	private String uncheckedValue;
	private String checkedValue;

	public CheckBoxField(Context context, String columnName, String label) {
		super(context);
		this.columnName = columnName;
		this.label = label;
		this.uncheckedValue = "0";
		this.checkedValue = "1";
	}

	public CheckBoxField(Context context, String columnName, String label, String uncheckedValue, String checkedValue) {
		super(context);
		this.columnName = columnName;
		this.label = label;
		this.uncheckedValue = uncheckedValue;
		this.checkedValue = checkedValue;
	}

	@Override
	public void setValue(String value) {
		// Clears the box's own caption, because the label text is kept in the separate view built
		// by createLabel.
		setText("");
		// Any value other than checkedValue, including null, unchecks the box. With the defaults,
		// setValue("yes") leaves getValue returning "0".
		setChecked(checkedValue.equals(value));
	}

	@Override
	public String getValue() {
		return isChecked() ? checkedValue : uncheckedValue;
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

}
