package talverix.android.apps;

import android.app.AlertDialog;
import android.content.Intent;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

/**
 * Same check as CashAuditOpenCheck, but its notice uses SfaCashAuditOpenConfirmListener; available
 * when cash audit is off or an open cash header exists.
 */
class SfaCashAuditOpenCheck extends MainActivityBase.MenuOption
{
	final MainActivityBase activity;
	SfaCashAuditOpenCheck(MainActivityBase activity, String action,int id,String label,int icon,int view,Intent intent)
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
			// With no open cash header the notice is shown and false is returned right away; the
			// dialog does not block.
			if(bean.getRowCount()==0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.m_act);
				builder.setIcon(R.drawable.alert_info);
				builder.setTitle(DICConfig.getLabel("cashAudith_cash_audit"));
				builder.setMessage("OPEN CASHAUDIT").setCancelable(false).setPositiveButton(DICConfig.getLabel("cashAudith_cash_confirm"), new SfaCashAuditOpenConfirmListener(this));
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
		return false;
	}
}
