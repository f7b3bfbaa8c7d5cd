/*
 * Holds a question's or group's display condition and its evaluation state. The constructor either
 * stores an expression, leaving the object disabled until eval runs, or with none marks it always
 * enabled. eval parses the expression against the supplied values, stores the rendered text and
 * result, flips the enabled flag and calls valueChanged. On parse failure it marks the title view
 * red with an error. attachTextView must be called before eval, because eval writes to the title
 * view.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.TextView;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.util.expr.Expression;
import talverix.android.apps.util.expr.ExpressionException;
import talverix.android.apps.util.expr.ExpressionParser;

import java.util.HashMap;

abstract class QuestionBase
{
	// +--------------------------------+
	// | attributes |
	// +--------------------------------+

	protected TextView m_title_text;
	/**
	 * Title colours saved on the first failed evaluation so a later success can restore them.
	 */
	private ColorStateList m_title_colors;
	protected SurveyActivity m_act;
	
	/**
	 * False by default, so a question with a condition stays disabled until its first successful
	 * eval.
	 */
	private boolean m_eval_true;
	/**
	 * These four, with m_eval_value, are package-visible so EvalInfoClickListener can show them.
	 */
	String m_eval_code;
	String m_eval_expr;
	String m_eval_text;
	String m_eval_error;
	double m_eval_value;

	// +--------------------------------+
	// | constructor |
	// +--------------------------------+

	public QuestionBase(SurveyActivity p_act, String p_eval_code, String p_eval_expr)
	{
		m_act = p_act;
		if(p_eval_expr != null)
		{
			// The code is kept only when an expression exists, so attachTextView adds the info
			// click only for conditional questions.
			m_eval_code = p_eval_code;
			m_eval_expr = p_eval_expr;
		}
		else
		{
			m_eval_true = true;
		}
	}

	public boolean isEnabled()
	{
		return m_eval_true;
	}

	public SurveyActivity getActivity()
	{
		return m_act;
	}

	/**
	 * Tells whether this condition should be re-evaluated after a change to p_question. With no
	 * expression it is false. With a null p_question it is true. Otherwise it is true only if the
	 * expression contains "#" plus the ask code: with expression "#Q1 > 0", a change to Q1 gives
	 * true and a change to Q2 gives false.
	 */
	public boolean hasEvaluableCondition(Question p_question)
	{
		boolean rc = true;
		if(m_eval_expr != null)
		{
			// Reavalia se a pergunta aparece na condicao
			if(p_question == null || m_eval_expr.indexOf("#" + p_question.getAskCode()) != -1)
			{
			}
			else
			{
				rc = false;
			}
		}
		else
			rc = false;
		return rc;
	}

	public String getEvalCode()
	{
		return m_eval_code;
	}

	public String getEvalCond()
	{
		return m_eval_expr;
	}

	public void attachTextView(TextView p_title_text)
	{
		m_title_text = p_title_text;
		if (m_eval_code != null)
		{
			m_title_text.setOnClickListener(new EvalInfoClickListener(this));
		}
	}

	/**
	 * p_group only changes the log wording. Any non-zero result enables the question and zero
	 * disables it, for example a result of 2.0 gives enabled.
	 */
	public void eval(boolean p_group, HashMap p_values)
	{
		try
		{
			if(LogUtils.hasDebug())
				LogUtils.debug(
						this,
						"eval",
						new StringBuilder()
						.append("Parsing ")
						.append(p_group ? "GROUP" : "QUESTION")
						.append(" expression <")
						.append(m_eval_expr)
						.append("> values=")
						.append(p_values)
						.toString());

			Expression expr = ExpressionParser.parse(p_values, m_eval_expr);
			double value = expr.evaluateWithEmptyContext();
			m_eval_text = expr.toString();
			m_eval_value = expr.evaluateWithEmptyContext();
			// Colours are restored only when coming out of an error state, so a title recoloured
			// elsewhere is not overwritten on every success.
			if(m_eval_error != null && m_title_colors != null)
				m_title_text.setTextColor(m_title_colors);
			m_eval_error = null;
			m_title_text.setError(null);
			m_eval_true = value == 0 ? false : true;
			
			if(LogUtils.hasDebug())
				LogUtils.debug(
						this,
						"eval",
						new StringBuilder()
						.append("Parsing ")
						.append(p_group ? "GROUP" : "QUESTION")
						.append(" = ")
						.append(value)
						.toString());
			
			// Called after every successful evaluation, even when the enabled state did not
			// change.
			valueChanged(m_eval_true);
		}
		catch(ExpressionException e)
		{
			// Saving only on the first error in a row keeps the original colours, not the red set
			// by an earlier failure.
			if(m_eval_error == null)
				m_title_colors = m_title_text.getTextColors();
			m_eval_error = e.toString();
			m_title_text.setError("ERROR");
			m_title_text.setTextColor(Color.RED);
			LogUtils.error(
					this,
					"eval",
					new StringBuilder()
					.append("Error parsing ")
					.append(p_group ? "GROUP" : "QUESTION")
					.append(" expression <")
					.append(m_eval_expr)
					.append("> values=")
					.append(p_values)
					.toString(),
						e);
		}
	}

	abstract void valueChanged(boolean _true);
}
