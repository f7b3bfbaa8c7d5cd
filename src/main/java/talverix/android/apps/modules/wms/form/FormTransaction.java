/*
 * Executor used by SqlFormAction.cancel: execute resolves field references in the form's cancel
 * statement and runs it as a query, and finish closes the activity.
 */
package talverix.android.apps.modules.wms.form;

import java.sql.SQLException;

import talverix.android.apps.modules.wms.columns.Form;

class FormTransaction extends Form.ProcessExecutor {
	final SqlFormAction form;
	FormTransaction(SqlFormAction form) {
		form.super();
		this.form = form;
	}
	@Override
	public void execute() throws SQLException {
		String query = this.form.parseFieldReferences(this.form.resultField);
		this.form.queryProcedure(query);
	}
	@Override
	public void finish() {
		this.form.getActivity().finish();
	}
}
