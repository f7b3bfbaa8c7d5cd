/*
 * Checked exception for parse and evaluation failures, whose two-argument form appends the
 * offending expression text.
 */
package talverix.android.apps.util.expr;

public class ExpressionException extends Exception
{

    public ExpressionException()
    {
        super();
    }

    public ExpressionException( String message, String expression )
    {
        super( message + "\nparsing expression: [" + expression + "]" );
    }
}
