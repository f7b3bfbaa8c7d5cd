/*
 * After a record is committed, this bean can copy the row into a second bean and insert it there.
 * It then puts the committed customer_code on the ticket header and on the edit form.
 */
package talverix.android.apps.modules.pos.cart;

import android.net.Uri;

import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.sql.SQLEditForm;

import java.sql.SQLException;

class CustomerSaveBean extends SQLBean {
	final CartActivity activity;
	final SQLBean bean;
	final SQLEditForm form;
	CustomerSaveBean(CartActivity _activity,Uri uri,SQLBean _bean,SQLEditForm _form) throws SQLException {
		super(uri);
		activity = _activity;
		bean = _bean;
		form = _form;
	}
	@Override
	public void afterCommit() throws SQLException {
		// The extra copy and insert are skipped when no second bean was given.
		if (bean!=null){
			bean.paste(this);
			bean.insert();
		}
		String cod_cliente = getString("customer_code");
		activity.m_ticketh.setString("codcli", cod_cliente);
		form.get("codcli").setValue(cod_cliente);
	}
}
