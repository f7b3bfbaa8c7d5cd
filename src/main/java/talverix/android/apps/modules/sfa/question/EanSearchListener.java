/*
 * On click, the bean is keyed by one fixed EAN code and looked up. If a row is found, the activity
 * shows it without the assignment, group and sync columns.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.sql.SQLBean;

final class EanSearchListener implements View.OnClickListener
{
	final SQLBean				bean;
	final String				ean;
	final SurveyActivity 		activity;

	EanSearchListener(SQLBean bean, String ean, SurveyActivity activity)
	{
		this.bean = bean;
		this.ean = ean;
		this.activity = activity;
	}

	public void onClick(View v)
	{
		bean.setString("ean_code", ean);
		try
		{
			// If no row is found, only a warning is logged and the user sees nothing. Errors in
			// lookup or display open an error dialog.
			if (bean.select(false))
				bean.view(activity, ean, bean.getColumnsExcluding(new String[]{"group_code", "assign_user", "assign_type", "assign_number", "date_to_sync", "date_of_delete"}));
			else
				LogUtils.warn(activity, "ean search", "Unable to find row for ean '"+ean+"'");
		}
		catch (Exception e)
		{
			LogUtils.showErrorDialog(activity, "Unable to show EAN data", e, false);
		}
	} 
}
