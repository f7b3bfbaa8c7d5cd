/*
 * Reacts to every edit of a column's text by resetting the column's and the form's flags and then
 * re-evaluating hidden conditions or dependencies from that column's index. When the form has
 * process type 'S', the new text is also stored under the column name as a default setting.
 */
package talverix.android.apps.modules.wms.form;

import android.text.Editable;
import android.text.TextWatcher;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.wms.columns.FormatCache;

// for reseting form flags and calling hidden or dependencies
class ColumnTextWatcher implements TextWatcher {

	final RFColumn column;

	ColumnTextWatcher(RFColumn column) {
		super();
		this.column = column;
	}

	@Override
	public void afterTextChanged(Editable s) {
		this.column.resetFlags();
		// reset form flags
		this.column.form.reset();

		try {
			int column_index = this.column.getColumnIndex();

			this.column.form.evalHiddenOrDependencies(column_index);

			// cache value of user defaults ?
			if (this.column.form.hasProcessType('S')) {
				FormatCache.getDefaultSettings().put(this.column.getColumnName(), s.toString());
			}

		} catch (Exception e) {
			// Any failure during re-evaluation is shown in a dialog instead of escaping from the
			// text change callback.
			LogUtils.showErrorDialog(this.column.activity, "Error", e, false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// do nothing
	}

}
