/*
 * Shows a diagnostic dialog for a question's display condition when its title is tapped. It lists
 * the condition code, the raw expression, the evaluated form with its numeric result, and the last
 * parse error if there is one. It reads these package-visible fields straight from the
 * QuestionBase that owns it.
 */
package talverix.android.apps.modules.sfa.question;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import talverix.android.apps.config.DICConfig;

class EvalInfoClickListener implements View.OnClickListener
{
	final QuestionBase owner;
	
	EvalInfoClickListener(QuestionBase p_owner)
	{
		owner = p_owner;
	}
	
	@Override
	public void onClick(View p_view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.m_act);
		builder.setTitle(DICConfig.getLabel("title_info"));
		builder.setPositiveButton(DICConfig.getLabel("action_ok"), new NoOpClickListener(this));
		
		StringBuilder sb = new StringBuilder();
		// Before eval has ever run, m_eval_text is null and m_eval_value is 0.0, so the third line
		// reads " = 0.0".
		sb.append(owner.m_eval_code + "\n");
		sb.append(owner.m_eval_expr + "\n");
		sb.append((owner.m_eval_text != null ? owner.m_eval_text : "") + " = " + owner.m_eval_value);
		// The ERROR line appears only while the last evaluation failed; a later successful eval
		// sets m_eval_error back to null.
		if(owner.m_eval_error != null)
		{
			sb.append("\n");
			sb.append("ERROR: " + owner.m_eval_error);
		}
			
		TextView t = new TextView(owner.m_act);
		t.setText(sb.toString());
		builder.setView(t);
		builder.show();
	}
}
