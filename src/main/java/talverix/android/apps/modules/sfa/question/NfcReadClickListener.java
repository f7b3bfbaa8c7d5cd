/*
 * Click handler that opens SurveyNfcActivity to read a tag for one question, expecting a result
 * back under INTENT_RESULT_TYPE_NFC.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.Intent;
import android.view.View;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.modules.sfa.SurveyNfcActivity;

final class NfcReadClickListener implements View.OnClickListener
{
	final SurveyActivity activity;
	final Question question;
	
	
	NfcReadClickListener(SurveyActivity p_activity, Question p_question)
	{
		activity = p_activity;
		question = p_question;		
	}
	
	
	@Override
	public void onClick(View p_view)
	{
		try
		{		
			// The question is registered on the activity before launching, so it is set when the
			// NFC result arrives.
			activity.setIntentQuestion(question);
			Intent m_nfcintent = new Intent(activity, SurveyNfcActivity.class);
			activity.startActivityForResult(m_nfcintent, SurveyActivity.INTENT_RESULT_TYPE_NFC);
		}	
		catch(Exception e)
		{
			// Any failure while starting the activity is shown to the user in an error dialog
			// instead of being propagated.
			LogUtils.showErrorDialog(activity, "__getStartSyncWidget", e, false);
		}
	}
}
