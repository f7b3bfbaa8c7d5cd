/*
 * After a commit, copies the row into an optional second bean and updates that bean, then sets the
 * given customer code on the ticket header.
 */
package talverix.android.apps.modules.pos.cart;

import android.net.Uri;

import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

class TicketCustomerSaveBean extends SQLBean {

	final CartActivity activity;
	final SQLBean bean;
	final String customerCode;
	TicketCustomerSaveBean(CartActivity _activity,Uri uri,String[] ids,SQLBean _bean,String _customerCode) throws SQLException {
		super(uri,ids);
		activity = _activity;
		bean = _bean;
		customerCode = _customerCode;
	}
	@Override
	public void afterCommit() {
		if (bean!=null){
			bean.paste(this);
		}
		if (bean!=null) {
			bean.update();
		}
		// This step runs even with no second bean, so the header's codcli is always kept in step.
		activity.m_ticketh.setString("codcli", customerCode);
	}
}
