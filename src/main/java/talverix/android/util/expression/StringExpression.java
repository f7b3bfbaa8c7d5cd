/*
 * Leaf holding quoted text. Comparisons read it through stringValue, while numeric evaluation
 * always gives -1.
 */
package talverix.android.util.expression;

import java.util.Hashtable;

class StringExpression extends Expression
{
	private String text;
	StringExpression(String text)
	{
		this.text = text;
	}

	String stringValue()
	{
		return text;
	}

	double evaluate(Hashtable hash)
	{
		return -1;
	}

	public String toString()
	{
		return "StringExpression: '" + text + "'";
	}
}
