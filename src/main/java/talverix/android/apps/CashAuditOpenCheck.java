/*
 * Gates a menu option on an open cash audit. When the configuration has the audit flag and the
 * open cash header table is empty, it shows a notice and reports the option unavailable. In every
 * other case it reports the option available.
 */
package talverix.android.apps;

import android.app.AlertDialog;
import android.content.Intent;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

class CashAuditOpenCheck extends MainActivityBase.MenuOption
{
	final MainActivityBase activity;
	CashAuditOpenCheck(MainActivityBase activity, String action,int id,String label,int icon,int view,Intent intent)
	{
		// MenuOption is an inner class of MainActivityBase
		activity.super(action,id,label,icon,view,intent);
		this.activity=activity;
	}
	@Override
	public boolean isAvailable() throws SQLException
	{
		if (this.activity.m_configuration.hasAuditFlag())
		{
			SQLBean bean=new SQLBean(Constants.TABLE_CAJAH_OPEN);
			// Zero rows means no cash header is open; any row lets the option through.
			if(bean.getRowCount()==0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.m_act);
				builder.setIcon(R.drawable.alert_info);
				builder.setTitle(DICConfig.getLabel("cashAudith_cash_audit"));
				// The notice can't be dismissed by back or an outside tap, only by its confirm
				// button, whose listener does nothing, so the dialog just closes.
				builder.setMessage("OPEN CASHAUDIT").setCancelable(false).setPositiveButton(DICConfig.getLabel("cashAudith_cash_confirm"), new CashAuditOpenConfirmListener(this));
				AlertDialog alert = builder.create();
				alert.show();
			}
			else
			{
				return true;
			}
		}
		else
		{
			return true;
		}
		// Reached only after the notice is shown, so the option reports unavailable while no cash
		// is open.
		return false;
	}
}
