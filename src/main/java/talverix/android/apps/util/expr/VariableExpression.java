/*
 * Leaf node for a named variable whose value is looked up in the table passed to evaluate. source
 * holds the full expression text for the error message.
 */
package talverix.android.apps.util.expr;

import java.util.Hashtable;

class VariableExpression extends Expression
{
    private String name; 
    private String source;
    
    VariableExpression(String name, String source)
    {
        this.name = name;
        this.source = source;
    }
    
    @Override
    double evaluate(Hashtable variables) throws ExpressionException
    {
        // Values must be Double objects, and a missing name fails here rather than defaulting to
        // 0.
        Double value = (Double) variables.get( name );
        if(value == null)
        {
            throw new ExpressionException(name + " undefined", source);
        }
        return value;
    }     
    
    @Override
    public String toString()
    {
        return "VariableExpression: " + name;
    }
    
}
