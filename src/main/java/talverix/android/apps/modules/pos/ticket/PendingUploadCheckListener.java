/*
 * Before a form's transaction commits, checks whether the document named in its docori field still
 * has closed tickets awaiting upload and, if so, sets an error on that field. Nothing runs after
 * the commit.
 */
package talverix.android.apps.modules.pos.ticket;

import talverix.android.apps.Constants;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.sql.SQLEditField;
import talverix.android.apps.sql.SQLEditForm;
import talverix.android.apps.sql.SQLTransactionListener;

import java.sql.SQLException;

class PendingUploadCheckListener implements SQLTransactionListener {
	final TicketCart cart;
	final SQLEditForm form;

	PendingUploadCheckListener(TicketCart outer, SQLEditForm form) {
		this.cart = outer;
		this.form = form;
	}

	@Override
	public void beforeCommit() throws SQLException {			
		SQLEditField field = form.get("docori");
		
		String docori = field.getString(); // terminalId + docSerie + docNum
		// First check: a closed ticket whose terminal, series and number concatenate to docori is
		// this same document, still pending upload.
		if (new SQLBean(Constants.TABLE_TICKETH_CLOSE).getRowCount("terminal_id||serie||numero = ?", 
				new String[]{docori}, false) > 0) {

			// The second query runs only when the first finds nothing, so at most one of the two
			// errors is set.
			field.setError(DICConfig.getLabel("cart_ticket_pending_upload"));

		} else if (new SQLBean(Constants.TABLE_TICKETH_CLOSE).getRowCount("docori = ?", new String[]{docori}, false) > 0) {

			field.setError(DICConfig.getLabel("cart_ticket_documents_pending_upload"));	    

		}
	}

	@Override
	public void afterCommit() {			
	}
}
