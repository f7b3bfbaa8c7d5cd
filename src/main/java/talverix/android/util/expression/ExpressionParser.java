/*
 * Turns template text into an expression tree. parseTemplate first replaces "#column" markers with
 * values from the current ResultSet row. The text is then read by a recursive-descent chain in
 * which each level calls the next tighter one: logical, comparison, sum, term, power, unary and
 * atom. All levels share one tokenizer, read one token ahead and push it back when it is not their
 * operator. The whole input must be consumed, otherwise a syntax error is raised.
 */
package talverix.android.util.expression;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

public class ExpressionParser extends Expression
{
	/**
	 * Values come from the row the cursor is on. Delimiters are returned as tokens, so '#' arrives
	 * alone and the next token is the column name; with price = 19.99, "#price > 10" becomes
	 * "19.99 > 10". Text values go in unquoted, so the template must quote them for them to parse
	 * as strings.
	 */
	public final static Expression parseTemplate(ResultSet rs,String expression) throws ExpressionException,SQLException
	{
		StringBuilder newexp=new StringBuilder();
		StringTokenizer st=new StringTokenizer(expression," \t\n\r!\"#$%&'()*+,-./:;<=>?[\\]^`{|}~",true);
		while(st.hasMoreTokens())
		{
			String token=st.nextToken();
			// "#column" is replaced by the column's value; "\#" keeps a literal '#'
			if(token.charAt(0)=='#' && st.hasMoreTokens())
			{
				token=st.nextToken();
				boolean required_conversion=true;
				int length=newexp.length();
				// A backslash copied just before the '#' escapes it: the backslash is dropped and
				// "\#name" stays as the text "#name".
				if(length>0 && newexp.charAt(length-1)=='\\')
				{
					required_conversion=false;
					newexp.deleteCharAt(length-1);
					newexp.append("#");
				}
				if(required_conversion)
				{
					// findColumn resolves the label (a missing column raises SQLException), and
					// only the types listed below may be copied in as text.
					int sqltype=rs.getMetaData().getColumnType(rs.findColumn(token));
					switch(sqltype)
					{
						case Types.BIGINT://-5
						case Types.BOOLEAN://16
						case Types.CHAR://1
						case Types.CLOB://2005
						case Types.DATE://91
						case Types.DECIMAL://3
						case Types.DOUBLE://8
						case Types.FLOAT://6
						case Types.INTEGER://4
						case Types.LONGNVARCHAR://-16
						case Types.LONGVARCHAR://-1
						case Types.NCHAR://-15
						case Types.NUMERIC://2
						case Types.NVARCHAR://-9
						case Types.REAL://7
						case Types.SMALLINT://5
						case Types.TIME://92
						case Types.TIMESTAMP://93
						case Types.TINYINT://-6
						case Types.VARCHAR://12
							token=rs.getString(token);
							break;
						default: throw new ExpressionException("unable to convert '"+token+"' toString() representation cause sqltype is "+sqltype,expression);
					}
				}
			}
			newexp.append(token);
		}
		return parseExpression(new ExpressionTokenizer(newexp.toString()));
	}

	/**
	 * StreamTokenizer treats '/' as a comment start and '-' as part of a number by default, which
	 * would read "3-2" as 3 and -2. Making both ordinary avoids that, and single quotes are added
	 * as a string delimiter.
	 */
	private final static Expression parseExpression(ExpressionTokenizer st) throws ExpressionException
	{
		st.getTokenizer().eolIsSignificant(false);
		st.getTokenizer().wordChars('_', '_');
		st.getTokenizer().ordinaryChar('/');
		st.getTokenizer().ordinaryChar('-');
		st.getTokenizer().quoteChar('\'');
		Expression root = parseLogical(st);
		try
		{
			// A leftover token, such as the second number in "1 2", is a syntax error.
			switch(st.nextToken())
			{
				case StreamTokenizer.TT_EOF:
					break;
				case StreamTokenizer.TT_WORD:
					throw new ExpressionException("Syntax error: " + st.getTokenizer().sval,st.toString());
				case StreamTokenizer.TT_NUMBER:
					throw new ExpressionException("Syntax error: " + st.getTokenizer().nval,st.toString());
				default:
					throw new ExpressionException("Syntax error: " + (char)st.getTokenizer().ttype,st.toString());
			}
		}
		catch(IOException ioe)
		{
			throw new ExpressionException("I/O Exception.",st.toString());
		}
		return root;
	}

	/**
	 * true and false in any letter case become 1 and 0; other words become variables; quoted text
	 * becomes a string leaf; a bracket restarts at the lowest precedence and must be closed.
	 */
	private final static Expression parseAtom(ExpressionTokenizer st) throws ExpressionException
	{
		Expression newNode = null;
		st.getTokenizer().wordChars('_', '_');
		try
		{
			int id = st.nextToken();
			switch(id)
			{
				case StreamTokenizer.TT_WORD:
					String variable = st.getTokenizer().sval;
					if(variable.equalsIgnoreCase("false"))
					{
						newNode = new ConstantExpression(0.0);
					}
					else if(variable.equalsIgnoreCase("true"))
					{
						newNode = new ConstantExpression(1.0);
					}
					else
					{
						newNode = new VariableExpression(st.getTokenizer().sval,st.toString());
					}
					break;

				case StreamTokenizer.TT_NUMBER:
					newNode = new ConstantExpression(st.getTokenizer().nval);
					break;

				case '\"':
					newNode = new StringExpression(st.getTokenizer().sval);
					break;

				case '\'':
					newNode = new StringExpression(st.getTokenizer().sval);
					break;

				case '(':
					newNode = parseLogical(st);
					if(st.nextToken() != ')')
					{
						st.pushBack();
						throw new ExpressionException("Missing parenthesis.",st.toString());
					}
					break;

				default:
					st.pushBack();
					throw new ExpressionException("Unknown symbol in input: " + (char) id,st.toString());
			}
		}
		catch(IOException ioe)
		{
			throw new ExpressionException("I/O Exception.",st.toString());
		}
		return newNode;
	}
	
	/**
	 * Prefix operators stack ("--3" gives 3) and bind tighter than '^', so -2^2 evaluates to 4.
	 */
	private final static Expression parseUnary(ExpressionTokenizer st) throws ExpressionException
	{
		Expression newNode = null;
		try
		{
			switch(st.nextToken())
			{
				case '!':
					newNode = new Expression(NOT, parseUnary(st));
					break;

				case '-':
					newNode = new Expression(UMINUS, parseUnary(st));
					break;

				default:
					st.pushBack();
					newNode = parseAtom(st);
					break;
			}
		}
		catch(IOException ioe)
		{
			throw new ExpressionException("I/O Exception.",st.toString());
		}
		return newNode;
	}

	/**
	 * The recursion on the right makes '^' right-associative: 2^3^2 is 2^(3^2) = 512.
	 */
	private final static Expression parsePower(ExpressionTokenizer st) throws ExpressionException
	{
		Expression newNode = parseUnary(st);
		try
		{
			switch(st.nextToken())
			{
				case '^':
					newNode = new Expression(POW, newNode, parsePower(st));
					break;

				default:
					st.pushBack();
					break;
			}
		}
		catch(IOException ioe)
		{
			throw new ExpressionException("I/O Exception.",st.toString());
		}
		return newNode;
	}

	/**
	 * The loop folds to the left, so 8/4/2 is (8/4)/2 = 1.
	 */
	private final static Expression parseTerm(ExpressionTokenizer st) throws ExpressionException
	{
		Expression newNode = parsePower(st);
		boolean done = false;
		while(!done)
		{
			try
			{
				switch (st.nextToken())
				{
					case '*':
						newNode = new Expression(MULTIPLY, newNode, parsePower(st));
						break;

					case '/':
						newNode = new Expression(DIVIDE, newNode, parsePower(st));
						break;

					default:
						st.pushBack();
						done = true;
						break;
				}
			}
			catch (IOException ioe)
			{
				throw new ExpressionException("I/O Exception.",st.toString());
			}
		}

		return newNode;
	}

	/**
	 * The same left fold gives 8-3-2 = (8-3)-2 = 3.
	 */
	private final static Expression parseSum(ExpressionTokenizer st) throws ExpressionException
	{
		Expression newNode = parseTerm(st);
		boolean done = false;
		while(!done)
		{
			try
			{
				switch(st.nextToken())
				{
					case '+':
						newNode = new Expression(PLUS, newNode, parseTerm(st));
						break;

					case '-':
						newNode = new Expression(MINUS, newNode, parseTerm(st));
						break;

					default:
						st.pushBack();
						done = true;
						break;
				}
			}
			catch (IOException ioe)
			{
				throw new ExpressionException("I/O Exception.",st.toString());
			}
		}
		return newNode;
	}

	/**
	 * The right operand comes from recursing into this method, so 1 < 2 < 3 groups as 1 < (2 < 3),
	 * that is 1 < 1, giving 0.
	 */
	private final static Expression parseComparison(ExpressionTokenizer st) throws ExpressionException
	{
		Expression newNode = parseSum(st);
		boolean done = false;
		try
		{
			while(!done)
			{
				int id = st.nextToken();

				if(id == '=')
				{
					id = st.nextToken();

					if (id == '=')
					{
						newNode = new Expression(EQUAL, newNode, parseComparison(st));
						return newNode;
					}
				}
				if(id == '!')
				{
					id = st.nextToken();
					if (id == '=')
					{
						newNode = new Expression(NOTEQUAL, newNode, parseComparison(st));
						return newNode;
					}
				}
				if(id == '<')
				{
					id = st.nextToken();
					/* don't swap this lines */
					if (id == '=')
					{
						newNode = new Expression(LESSEREQUAL, newNode, parseComparison(st));
						return newNode;
					}
					// The token after '<' was only read to look for '=', so the right operand must
					// read it again.
					st.pushBack();
					newNode = new Expression(LESSER, newNode, parseComparison(st));
				}
				if(id == '>')
				{
					int id2 = st.nextToken();
					if(id2 == '=')
					{
						newNode = new Expression(GREATEREQUAL, newNode, parseComparison(st));
						return newNode;
					}
					st.pushBack();
					newNode = new Expression(GREATER, newNode, parseComparison(st));
				}
				st.pushBack();
				done = true;
			}
		}
		catch(IOException ioe)
		{
			throw new ExpressionException("I/O Exception.",st.toString());
		}
		return newNode;
	}

	/**
	 * && and || share one level and recurse on the right, so a && b || c groups as a && (b || c).
	 */
	private final static Expression parseLogical(ExpressionTokenizer st) throws ExpressionException
	{
		Expression newNode = parseComparison(st);
		try
		{
			int id = st.nextToken();

			if(id == '&')
			{
				id = st.nextToken();
				if(id == '&')
				{
					newNode = new Expression(AND, newNode, parseLogical(st));
					return newNode;
				}
			}

			if(id == '|')
			{
				int id2 = st.nextToken();
				if(id2 == '|')
				{
					newNode = new Expression(OR, newNode, parseLogical(st));
					return newNode;
				}
			}
			st.pushBack();
		}
		catch(IOException ioe)
		{
			throw new ExpressionException("I/O Exception.",st.toString());
		}
		return newNode;
	}
}
