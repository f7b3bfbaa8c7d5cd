/*
 * Leaf node for a quoted literal whose text the string comparisons in Expression read through
 * stringValue.
 */
package talverix.android.apps.util.expr;

import java.util.Hashtable;

class StringExpression extends Expression
{
    private String text; 

    StringExpression(String text)
    {
        this.text = text;
    }   
    
    @Override
    String stringValue()
    {
        return this.text;
    }     
    
    @Override
    double evaluate(Hashtable variables)
    {
        // The numeric value is -1, so in "1 + 'a'" the string counts as -1 and the sum is 0.
        return -1;
    }     
    
    @Override
    public String toString()
    {
        return "StringExpression: '" + text + "'";
    }
}
