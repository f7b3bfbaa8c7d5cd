/*
 * Leaf naming a variable whose value is looked up in the caller's table at evaluation time; it
 * keeps the source text so that errors can quote it.
 */
package talverix.android.util.expression;

import java.util.Hashtable;

class VariableExpression extends Expression
{
	private String name;
	private String source;

	VariableExpression(String name,String source)
	{
		this.name = name;
		this.source=source;
	}

	double evaluate(Hashtable hash) throws ExpressionException
	{
		// Table values must be Double, since any other type makes this cast throw
		// ClassCastException.
		Double value = (Double) hash.get(name);
		if(value == null)
		{
			throw new ExpressionException(name + " undefined",source);
		}
		return value;
	}

	public String toString()
	{
		return ("VariableExpression: " + name);
	}
}
