/*
 * Click handler that opens SurveyNfcActivity to write the question's current answer to a tag; the
 * value travels in the CODE_NFC extra.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.Intent;
import android.view.View;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.modules.sfa.SurveyNfcActivity;

final class NfcWriteClickListener implements View.OnClickListener
{
	final SurveyActivity activity;
	final Question question;
	
	NfcWriteClickListener(SurveyActivity p_activity, Question p_question)
	{
		activity = p_activity;
		question = p_question;		
	}
	
	
	@Override
	public void onClick(View p_view)
	{
		try
		{		
			activity.setIntentQuestion(question);
			Intent m_nfcintent = new Intent(activity, SurveyNfcActivity.class);
			// getValue is read at click time, so the tag gets whatever answer the question holds
			// at that moment.
			m_nfcintent.putExtra("CODE_NFC",question.getValue());
			// Plain startActivity is used, so no result comes back to the survey for a write,
			// unlike the read listener.
			activity.startActivity(m_nfcintent);
		}	
		catch(Exception e)
		{
			LogUtils.showErrorDialog(activity, "__getStartSyncWidget", e, false);
		}
	}
}
