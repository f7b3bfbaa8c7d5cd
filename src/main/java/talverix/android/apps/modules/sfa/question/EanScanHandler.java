/*
 * Each submitted scan is checked against a map from expected EAN codes to status views. A known
 * code marks its view ok and is stored through the bean unless a matching row already exists. An
 * unknown code puts an error on the field. Once every view is ok, the question's value becomes a
 * count such as "3 item(s)".
 */
package talverix.android.apps.modules.sfa.question;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.sql.SQLBean;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class EanScanHandler extends BarcodeEditText.ScanCallback
{
	EanScanHandler(BarcodeEditText scanner, HashMap items, SQLBean bean, SurveyActivity activity, Question question)
	{
		this.scanner = scanner;
		this.items = items;
		this.bean = bean;
		this.activity = activity;
		this.question = question;
	}
	
	@Override
	public void onValidate()
	{
		// Line breaks and surrounding spaces are removed, because the text must match a map key
		// exactly.
		String code = scanner.getText().toString().replace("\n", "").trim();
		ItemStatusView item = (ItemStatusView)items.get(code);
		if (item != null)
		{
			// The view is marked ok even if the code then turns out to be a repeat or the insert
			// fails.
			item.showOk();
			bean.setString("ean_code", code);
			bean.setString("response_text", code);

			// check if already processed
			try
			{
				// A true result from select counts as a row already existing for this code, so the
				// code is not inserted a second time.
				if (bean.select(false))
				{
					activity.playSound(R.raw.already);
					scanner.setError("'"+code+" "+DICConfig.getLabel("survey_packaging_already_read"));
				}
				else
				{
					bean.insert();
					scanner.setError(null);
					activity.playSound(R.raw.checkout);
				}
			} catch (Exception e)
			{
				// Some exceptions have no message; toString() still gives at least the class name.
				scanner.setError(e.getMessage() != null ? e.getMessage() : e.toString());
			}
		}
		else
		{
			activity.playSound(R.raw.not_found);
			scanner.setError("'"+code+" "+DICConfig.getLabel("survey_packaging_not_found"));
		}
		// The field is emptied after every scan, whether or not the code was found.
		scanner.setText("");
		// With an empty map, completed stays true, so the question is set to "0 item(s)".
		boolean completed = true;
		for (Map.Entry entry: (Set<Map.Entry>)items.entrySet())
			completed &= ((ItemStatusView)entry.getValue()).ok;
		if (completed)
			question.setValue(items.size()+" item(s)");
	}

	final BarcodeEditText 		scanner;
	final HashMap 				items;
	final SQLBean 				bean;
	final SurveyActivity 		activity;
	final Question				question;
}
