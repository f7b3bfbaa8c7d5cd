/*
 * Node of a parsed expression tree that pairs an operator index with one or two child nodes and
 * evaluates itself recursively against a table of variable values. Leaf subclasses override
 * evaluate and toString, and text leaves also override stringValue. Every result is a double.
 * Comparisons and logical operators yield 1 for true and 0 for false, so their results can feed
 * numeric operators and the reverse. ExpressionParser picks the operator indices and calls the
 * protected constructors while it builds the tree.
 */
package talverix.android.apps.util.expr;

import java.util.Hashtable;

public class Expression {

    /**
     * Display symbols indexed by the operator field and read by toString. Indices 2 and 7 are both
     * "-": one is binary subtraction and the other is unary minus.
     */
    static final String[] OPERATOR_SYMBOLS = { 
        "<NULL>",                       
        "+",                          
        "-",                          
        "*",                           
        "/",                          
        "^",                         
        "!",                          
        "-",                          
        "&&",                    
        "||",                    
        ">",                        
        ">=",                       
        "<",                        
        "<=",                    
        "==",                                 
        "!="};     
    
    // operator symbols index:
    // 0)  null                         
    // 1)  +         
    // 2)  -   
    // 3)  *   
    // 4)  /   
    // 5)  ^   
    // 6)  !   
    // 7)  -   
    // 8)  &&          
    // 9)  ||
    // 10) >
    // 11) >=
    // 12) <
    // 13) <=
    // 14) ==
    // 15) !=
    
    
    int operator;
        
    /**
     * Child operands. Unary operators 6 and 7 leave left null and keep their single operand in
     * right.
     */
    Expression left, right;   
    
    /**
     * Used by leaf subclasses, which leave operator at 0 and both children null.
     */
    protected Expression()
    {
    }
    
    /*
     * Unäre Operatoren
     */
    protected Expression(int operator, Expression right) 
    {
        this.right = right;
        this.operator = operator;
    }
    
    /*
     * Binäre Operatoren
     */
    protected Expression(int operator, Expression left, Expression right) 
    {
        this.left = left;
        this.right = right;
        this.operator = operator;
    }  
    
    @Override
    public String toString() 
    {
        StringBuilder result = new StringBuilder("(");
        // Unary nodes have no left child, so unary minus prints as "(-" followed by its operand's
        // text and ")".
        if (left != null) result.append(left.toString());
        result.append(OPERATOR_SYMBOLS[operator] + right.toString() + ")");
        return result.toString(); 
    }
    
    String stringValue()
    {
         return "";
    }
    
    /**
     * Evaluates against an empty variable table, so any VariableExpression in the tree fails as
     * undefined.
     */
    public double evaluateWithEmptyContext() throws ExpressionException
    {
        return evaluate( new Hashtable() );
    }
    
    /**
     * Dispatches first on operand kinds. When the left operand is a StringExpression, only
     * comparison operators are allowed and both sides are compared as text. Otherwise the children
     * are evaluated as numbers and combined by operator.
     */
    double evaluate(Hashtable variables) throws ExpressionException
    {
        // if arg1 is String
        if( left instanceof StringExpression )
        {
            // and arg2 is String
            if( right instanceof StringExpression )           
            {
                //return result
                switch (operator)
                {
                    case 10 : /*arg1 > arg2 == false*/
                       
                        // Text comparisons use compareTo, so order is lexicographic and
                        // case-sensitive. For 'b' > 'a', compareTo gives 1, which is not <= 0, so
                        // the result is 1.
                        return ((left.stringValue().compareTo( right.stringValue() ) <= 0) ? 0 : 1); 
                        
                    case 11 : /*arg1 >= arg2 == false*/
                        
                        return ((left.stringValue().compareTo( right.stringValue() ) < 0) ? 0 : 1); 
                        
                    case 12 : /*arg1 < arg2 == false*/
                        
                        return ((left.stringValue().compareTo( right.stringValue() ) >= 0) ? 0 : 1); 
                                                
                    case 13 : /*arg1 <= arg2 == false*/
                        
                        return ((left.stringValue().compareTo( right.stringValue() ) > 0) ? 0 : 1); 

                    case 14 : /*arg1 == arg2*/
                        
                        return ((left.stringValue().compareTo( right.stringValue() ) != 0) ? 0 : 1); 
                              
                    case 15 : /*arg1 != arg2*/                    
                        
                        return ((left.stringValue().compareTo( right.stringValue() ) == 0) ? 0 : 1); 
                                                
                    default : throw new ExpressionException("Illegal operator for string type '" + operator + "'", toString());                                                                         
                }        
            }
            else
            {
                // A string on the left with a non-string on the right is an error, even for == and
                // !=.
                throw new ExpressionException("arg2 != string", toString());
            }    

        }
        else
        {
            //return result
            switch (operator)
            {
                // Reached whenever the left operand is not a string, including unary nodes whose
                // left is null. A StringExpression on the right is then evaluated through its own
                // evaluate.
                case 5 : /*expt*/
                   
                    return Math.pow( left.evaluate( variables ),  right.evaluate( variables ));
                    
                case 3 : /*multiplication*/
                    
                    return left.evaluate(variables) * right.evaluate(variables); 
                    
                case 4 : /*division*/
                    
                    // The divisor is checked before the left side is evaluated, so a zero divisor
                    // raises an exception instead of yielding infinity or NaN.
                    double rightValue = right.evaluate( variables );
                    if( rightValue == 0 )
                    	throw new ExpressionException("division by cero", toString());
                            
                    return left.evaluate( variables ) / right.evaluate( variables );                       
                    
                case 1 : /*addition*/
                    
                    return left.evaluate( variables ) + right.evaluate( variables );
                    
                case 2 : /*subtraction*/
                    
                    return left.evaluate( variables ) - right.evaluate( variables );
                    
                case 7 : /*unary minus*/
                    
                    return (0 - right.evaluate( variables ));                       
                    
                case 6 : /*logical not*/
                    
                    // The operand is truncated to long before the test, so 0.5 counts as false and
                    // !0.5 gives 1.
                    return ((long) right.evaluate( variables ) != 0 ? 0 : 1); 
                    
                case 8 : /*logical and*/
                    
                    // Java's || short-circuits, so when the left is 0 the right operand is not
                    // evaluated and its errors are not raised.
                    return (left.evaluate( variables ) == 0 || right.evaluate( variables ) == 0 ? 0 : 1); 
                    
                case 9 : /*logical or*/
                    
                    // Likewise the right side is skipped when the left is non-zero. Any non-zero
                    // value, including a negative one, counts as true.
                    return (left.evaluate( variables ) != 0 || right.evaluate( variables ) != 0 ? 1 : 0); 
                    
                case 10 : /*arg1 > arg2            comparison operators
                          */
                    return (left.evaluate( variables ) > right.evaluate( variables ) ? 1 : 0); 
                    
                case 11 : /*arg1 >= arg2            comparison operators
                          */
                    return (left.evaluate( variables ) >= right.evaluate( variables ) ? 1 : 0); 
                    
                case 12 : /*arg1 < arg2            comparison operators
                          */
                    return (left.evaluate( variables ) < right.evaluate( variables ) ? 1 : 0); 
                    
                case 13 : /*arg1 <= arg2            comparison operators
                          */
                    return (left.evaluate( variables ) <= right.evaluate( variables ) ? 1 : 0); 

                case 14 : /*arg1 == arg2            comparison operators
                          */
                    return (left.evaluate( variables ) != right.evaluate( variables ) ? 0 : 1); 
                    
                case 15 : /*arg1 != arg2            comparison operators
                          */
                    return (left.evaluate( variables ) == right.evaluate( variables ) ? 0 : 1); 
                                        
                // Reached for any index without a case here, such as 0.
                default : throw new ExpressionException("Illegal expression operator '" + operator + "'", toString());                                                                         
            }    
        }
    }           
    
}
