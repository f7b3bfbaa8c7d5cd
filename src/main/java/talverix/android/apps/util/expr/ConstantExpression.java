/*
 * Leaf node of the expression tree that holds a fixed number, which evaluate returns whatever the
 * variable table holds.
 */
package talverix.android.apps.util.expr;

import java.util.Hashtable;

public class ConstantExpression extends Expression
{
    private double value; 

    ConstantExpression(double value)
    {
        this.value = value;
    }   
    
    @Override
    double evaluate(Hashtable variables)
    {
        return value;
    }     
    
    @Override
    public String toString()
    {
        return "ConstantExpression:\t" + value;
    }
}
