/*
 * Operator node of the parsed expression tree, and base type of its leaf nodes. A node holds an
 * operator code with its operand nodes, and unary nodes use only right. Evaluation recurses into
 * the children and returns a double, with 1 and 0 standing for true and false. When the left child
 * is a text leaf, only comparisons are allowed, and they compare the texts.
 */
package talverix.android.util.expression;

import java.util.Hashtable;

public class Expression
{
	static final int PLUS = 1;
	static final int MINUS = 2;
	static final int MULTIPLY = 3;
	static final int DIVIDE = 4;
	static final int POW = 5;
	static final int NOT = 6;
	static final int UMINUS = 7;
	static final int AND = 8;
	static final int OR = 9;
	static final int GREATER = 10;
	static final int GREATEREQUAL = 11;
	static final int LESSER = 12;
	static final int LESSEREQUAL = 13;
	static final int EQUAL = 14;
	static final int NOTEQUAL = 15;

	/**
	 * Indexed by the operator codes above, so slot 0 has no operator; MINUS and UMINUS both print
	 * as '-'.
	 */
	static final String[] operatorSymbols =
	{
		"<NULL>", "+", "-", "*", "/",	"^", "!", "-", "&&", "||",
		">", ">=", "<", "<=", "==", "!="
	};

	int operator;
	Expression left;
	Expression right;

	protected Expression() {}

	/**
	 * left is left null by the two-argument constructor below, which is used for unary operators.
	 */
	protected Expression(int operator, Expression left, Expression right)
	{
		this.left = left;
		this.right = right;
		this.operator = operator;
	}

	protected Expression(int operator, Expression right)
	{
		this.right = right;
		this.operator = operator;
	}

	/**
	 * Brackets every node and leaves out left for unary nodes; leaves print through their own
	 * toString.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb=new StringBuilder("(");
		if(left != null)
		{
			sb.append(left.toString());
		}
		sb.append(operatorSymbols[operator] + right.toString() + ")");
		return sb.toString();
	}

	String stringValue()
	{
		return "";
	}

	/**
	 * The table passed here is empty, so a tree containing any variable throws the undefined-name
	 * exception.
	 */
	public double evaluate() throws ExpressionException
	{
		return evaluate(new Hashtable());
	}

	double evaluate(Hashtable hash) throws ExpressionException
	{
		double result;
		// Text comparison is chosen by the left child alone, and a text left with a non-text right
		// is rejected.
		if(left instanceof StringExpression)
		{
			if (right instanceof StringExpression)
			{
				switch (operator)
				{
					case GREATER:
						// compareTo orders by UTF-16 code units, so 'B' < 'a' and 'abc' > 'ab'
						// both give 1.
						result = (left.stringValue().compareTo(right.stringValue()) > 0) ? 1 : 0;
						break;
					case GREATEREQUAL:
						result = (left.stringValue().compareTo(right.stringValue()) >= 0) ? 1 : 0;
						break;
					case LESSER:
						result = (left.stringValue().compareTo(right.stringValue()) < 0) ? 1 : 0;
						break;
					case LESSEREQUAL:
						result = (left.stringValue().compareTo(right.stringValue()) <= 0) ? 1 : 0;
						break;
					case EQUAL:
						result = (left.stringValue().compareTo(right.stringValue()) == 0) ? 1 : 0;
						break;
					case NOTEQUAL:
						result = (left.stringValue().compareTo(right.stringValue()) != 0) ? 1 : 0;
						break;
					default:
						throw new ExpressionException("Illegal operator for string type '" + operator + "'",toString());
				}
			}
			else
			{
				throw new ExpressionException("arg2 != string",toString());
			}
		}
		else
		{
			switch (operator)
			{
				case PLUS:
					result = left.evaluate(hash) + right.evaluate(hash);
					break;
	
				case MINUS:
					result = left.evaluate(hash) - right.evaluate(hash);
					break;
	
				case MULTIPLY:
					result = left.evaluate(hash) * right.evaluate(hash);
					break;
	
				case DIVIDE:
					// Only an exact zero divisor throws; since -0.0 == 0.0, a negative zero is
					// caught too.
					if(right.evaluate(hash) == 0.0)
					{
						throw new ExpressionException("division by cero",toString());
					}
					result = left.evaluate(hash) / right.evaluate(hash);
					break;
	
				case POW:
					result = Math.pow(left.evaluate(hash), right.evaluate(hash));
					break;
	
				case NOT:
					// The operand is compared with zero directly, so !0.5 gives 0.
					result = (right.evaluate(hash) == 0.0) ? 1 : 0;
					break;
	
				case UMINUS:
					result = 0.0 - right.evaluate(hash);
					break;
	
				// && and || short-circuit, and any non-zero operand counts as true, e.g. 0.5 && 2
				// gives 1.
				case AND:
					result = (left.evaluate(hash) != 0.0 && right.evaluate(hash) != 0) ? 1 : 0;
					break;
	
				case OR:
					result = (left.evaluate(hash) != 0.0 || right.evaluate(hash) != 0) ? 1 : 0;
					break;
	
				case GREATER:
					result = (left.evaluate(hash) > right.evaluate(hash)) ? 1 : 0;
					break;
	
				case GREATEREQUAL:
					result = (left.evaluate(hash) >= right.evaluate(hash)) ? 1 : 0;
					break;
	
				case LESSER:
					result = (left.evaluate(hash) < right.evaluate(hash)) ? 1 : 0;
					break;
	
				case LESSEREQUAL:
					result = (left.evaluate(hash) <= right.evaluate(hash)) ? 1 : 0;
					break;
	
				// Exact double equality: 0.1+0.2 == 0.3 gives 0.
				case EQUAL:
					result = (left.evaluate(hash) == right.evaluate(hash)) ? 1 : 0;
					break;
	
				case NOTEQUAL:
					result = (left.evaluate(hash) != right.evaluate(hash)) ? 1 : 0;
					break;
	
				default:
					throw new ExpressionException("Illegal expression operator '" + operator + "'",toString());
			}
		}
		return result;
	}
}
