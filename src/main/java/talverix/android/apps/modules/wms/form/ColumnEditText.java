/*
 * Text field bound to one form column: showing or hiding it does the same to the column's label,
 * and enabling or disabling it switches the text between two colours.
 */
package talverix.android.apps.modules.wms.form;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

class ColumnEditText extends EditText {

	final RFColumn column;

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		this.column.label.setVisibility(visibility);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			setTextColor(Color.WHITE);
		} else {
			setTextColor(Color.parseColor("#F0FFFF"));
		}
	}

	ColumnEditText(RFColumn col, Context context) {
		super(context);
		this.column = col;
	}

}
