package talverix.android.apps.modules.wms.form;

import android.os.AsyncTask;
import android.view.View;

import talverix.android.apps.log.LogUtils;

// to validate required column and other checks after column change
class ColumnFocusListener implements View.OnFocusChangeListener {

	/**
	 * Guards against a focus loss that arrives before any focus gain. Without it the comparison
	 * with originalText would use stale or null text. A date field never takes focus: the date
	 * picked for it comes as a focus loss and is always a change.
	 */
	private boolean focused;
	private String  originalText;

	final RFColumn column;
	
	ColumnFocusListener(RFColumn column) {
		this.column = column;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			this.focused = true;

			// save original text to see if value changed
			this.originalText = this.column.editor.getText().toString();

		} else if (focused || !v.isFocusable()) {

			String text = this.column.editor.getText().toString();

			// Whitespace-only text counts as empty. A required empty field gets the message and no
			// evaluation runs.
			if (this.column.isRequired() && text.trim().length() == 0) {
				this.column.setValue("Data required");

			} else if (text.equals(originalText)) {
				// no change, nothing to do

			} else {

				LogUtils.debug(this, "onFocusChange", "data changed from '"+originalText+"' to '"+text+"'");

				// Clears the previous message before the new value is evaluated.
				this.column.setValue(null);

				if (this.column.hasTableName()) {
					// Table-backed columns are evaluated on the thread pool. Others are evaluated
					// synchronously on the UI thread.
					SoftReferenceTask task = new SoftReferenceTask(this.column.form, this.column);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					this.column.form.evalAfterFieldChange(this.column);
				}
			}
		}
	}

}
