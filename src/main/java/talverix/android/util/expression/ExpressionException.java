/*
 * Checked error for parse and evaluation failures; its message appends the expression text in
 * brackets.
 */
package talverix.android.util.expression;

public class ExpressionException extends Exception
{
	public ExpressionException() {}

	public ExpressionException(String msg,String expression)
	{
		super(msg+"\nparsing expression: ["+expression+"]");
	}
}
