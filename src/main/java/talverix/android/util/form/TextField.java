/*
 * An EditText whose value is its current text. It carries a column name and a label, which
 * createLabel places in a separate TextView.
 */
package talverix.android.util.form;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class TextField extends EditText implements FormField {

	private String columnName;
	private String label;

	public TextField(Context context, String columnName, String label) {
		super(context);
		this.columnName = columnName;
		this.label = label;
	}

	public TextField(Context context, String columnName, String label, boolean editable) {
		this(context, columnName, label);
		if (!editable) {
			// A null key listener stops keyboard entry, but setValue can still change the text.
			setKeyListener(null);
		}
	}

	@Override
	public void setValue(String value) {
		setText(value);
	}

	@Override
	public String getValue() {
		// Returns an empty string, not null, when nothing has been entered.
		return getText().toString();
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
