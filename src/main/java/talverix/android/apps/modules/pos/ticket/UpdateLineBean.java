/*
 * SQLBean built from a line bean that, once its own transaction commits, inserts an article line
 * for the stored key and series using its cantid_1 units. Any failure is shown in an error dialog.
 */
package talverix.android.apps.modules.pos.ticket;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLBean;

class UpdateLineBean extends SQLBean {
	
	final TicketCart cart;
	final String docKey;
	final String serie;

	UpdateLineBean(TicketCart outer, SQLBean bean, String docKey, String serie) {
		super(bean);
		this.cart = outer;

		this.docKey = docKey;
		this.serie = serie;
	}
	
	@Override
	public void afterCommit() {
		try {
			cart.insertArticleLine(docKey, serie, false, super.getInt("cantid_1"), true);	
		} catch(Exception ex) {
			LogUtils.showErrorDialog(cart.cartActivity, "afterCommitEditor", ex, false);
		}
	}
}
