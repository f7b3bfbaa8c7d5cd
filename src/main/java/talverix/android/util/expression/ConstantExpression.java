/*
 * Leaf node holding a fixed number; evaluation ignores the variable table and returns that number.
 */
package talverix.android.util.expression;

import java.util.Hashtable;

public class ConstantExpression extends Expression
{
	private double value;

	ConstantExpression(double value)
	{
		this.value = value;
	}

	double evaluate(Hashtable hash)
	{
		return value;
	}

	public String toString()
	{
		return "ConstantExpression:\t" + value;
	}
}
