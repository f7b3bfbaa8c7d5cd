/*
 * Turns expression text into an Expression tree in two passes. parse first rewrites the input: it
 * splits the text around quoted spans and replaces each '#name' reference with that name's text
 * from the map. It then hands the result to a recursive-descent parser. The parser methods call
 * one another from lowest to highest precedence: logical, comparison, sum, term, power, unary,
 * then primary. Each reads one token ahead through the shared ExpressionTokenizer and pushes the
 * token back when it belongs to a caller. parseInput configures the tokenizer before the first
 * token is read and rejects input left over after the top-level expression.
 */
package talverix.android.apps.util.expr;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses expressions.
 *
 */
public class ExpressionParser extends Expression 
{

    /**
     * Parses a String into an Expression object.
     * 
     * @param columnNamesMap - replacement text for each '#name' reference in the input
     * @param input - the String to parse
     * @return the parsed Expression object
     * @throws ExpressionException thrown if the expression is invalid
     */
    public static final Expression parse(HashMap columnNamesMap, String input) throws ExpressionException 
    {

    	// With no quote of either kind, the whole input becomes one argument and keeps its
    	// spacing.
    	ArrayList<String> arguments = new ArrayList<String>();
		if( input.indexOf('\'') == -1 && input.indexOf('\"') == -1 )
		{
			arguments.add( input );
		}
		else
		{
			Matcher m;
			// Only one quote kind drives the split, so if any single quote appears, double quotes
			// count as ordinary characters here. For example, "x > 'a b'" yields x, > and 'a b',
			// which are rejoined as "x>'a b'".
			if( input.indexOf('\'') != -1 )
			{
				// Each match is either a run that does not start with a quote and stops before
				// whitespace or a quote, or a quoted span ending at the next quote. The
				// whitespace after each match is consumed and not
				// kept, so the arguments are later joined with no separators.
				Pattern rx = Pattern.compile( "([^'][^\\s']*|'.+?')\\s*" );
				m = rx.matcher( input );					
			}
			else
			{
				// Same split, with the double quote as the quote character.
				Pattern rx = Pattern.compile( "([^\"][^\\s\"]*|\".+?\")\\s*" );
				m = rx.matcher( input );					
			}
						
			while( m.find() )
				arguments.add( m.group(1) );
		}

		StringBuilder newInput = new StringBuilder();				
		for( String argument : arguments )
		{
			// Delimiters come back as tokens, so '#' is seen apart from the name after it and a
			// quote character ends a name. References inside quoted text are still replaced.
			StringTokenizer tokenizer = new StringTokenizer(argument, "#'\"", true);
			while( tokenizer.hasMoreTokens() )
			{
				String token = tokenizer.nextToken();
				if( token.charAt(0) == '#' )
				{                	
					// A '#' at the very end of an argument has no name after it and is copied as
					// is.
					if( !tokenizer.hasMoreTokens() )
					{
						newInput.append(token);                		
					}
					else
					{                	
						// The name is the whole token after '#', reaching up to the next '#',
						// quote or end of the argument, not just one word. In "#a+1" with no
						// quotes, the key looked up is "a+1".
						token = tokenizer.nextToken(); 
						boolean replaceVariable = true;

						int lastIndex = newInput.length();
						// Guards the look-behind when nothing has been written yet.
						if( lastIndex > 0 )
						{
							// A backslash just before '#' escapes it: the backslash is removed and
							// '#' plus the name are copied literally, so \#a becomes #a.
							if( newInput.charAt(lastIndex-1) == '\\' )
							{
								replaceVariable = false;
								newInput.deleteCharAt(lastIndex-1);
								newInput.append("#");
								newInput.append( token );
							}
						}                			
							
						if( replaceVariable )
						{
							// An unknown name aborts parsing. The message lists the known keys and
							// shows the original input, not the rewritten text.
							if( !columnNamesMap.containsKey( token ) )
								throw new ExpressionException("no such column name '" + token + "' in "  + columnNamesMap.keySet(), input);	                			
							// The cast requires map values to be Strings. Each is inserted as raw
							// text and parsed like the rest of the input.
							newInput.append( (String) columnNamesMap.get( token ) );
						}
					}
				}
				else
				{
					newInput.append(token);	                			
				}
			}
		}
		
        
		// Tokenizing starts only after every reference has been replaced.
		ExpressionTokenizer _tokens = new ExpressionTokenizer(newInput.toString()); 
        return parseInput( _tokens );
    }
    
    private static final Expression parseInput(ExpressionTokenizer tokens) throws ExpressionException 
    {
        // Line ends are plain whitespace, so an expression may span several lines.
        tokens.getTokenizer().eolIsSignificant(false);
        // By default StreamTokenizer treats '/' as the start of a comment and '-' as part of a
        // number. Making both ordinary returns them as operator tokens, so "8-3" gives 8, '-', 3
        // rather than 8 and -3.
        tokens.getTokenizer().ordinaryChar( '/' );  
        tokens.getTokenizer().ordinaryChar( '-' );  
        // Single quotes now delimit string literals, as double quotes do by default. In both cases
        // sval holds the text without its quotes.
        tokens.getTokenizer().quoteChar( '\'' );
        // Lets identifiers contain underscores from the first token on.
        tokens.getTokenizer().wordChars( '_', '_' );
        tokens.getTokenizer().whitespaceChars( 160, 160 ); //substitute the non-breaking space    
        
        Expression result = parseLogical( tokens );
        int nextToken;
        try 
        {
            nextToken = tokens.nextToken();
        } 
        catch (IOException ex) 
        {
            throw new ExpressionException("I/O Exception.", tokens.toString());
        }
        // The top-level expression must use up all the input. A leftover token, such as the 2 in
        // "1 2", is a syntax error reported as 2.0.
        switch (nextToken) 
        {
            case StreamTokenizer.TT_EOF:
                break;
            case StreamTokenizer.TT_NUMBER:
                throw new ExpressionException("Syntax error: " + tokens.getTokenizer().nval, tokens.toString());
            case StreamTokenizer.TT_WORD:
                throw new ExpressionException("Syntax error: " + tokens.getTokenizer().sval, tokens.toString());
            default:
                throw new ExpressionException("Syntax error: " + (char) tokens.getTokenizer().ttype , tokens.toString());
        }
        return result;
    }

    /**
     * Reads one operand: a parenthesised expression, a number, a word or a quoted string.
     */
    private static final Expression parsePrimary(ExpressionTokenizer tokens) throws ExpressionException 
    {
        // Lets identifiers contain underscores. parseInput already sets this before the first token is read.
        tokens.getTokenizer().wordChars( '_', '_' );
        Expression result;
        int nextToken;
        try
        {
            nextToken = tokens.nextToken();;
        }
        catch (IOException ex)
        {
            throw new ExpressionException("I/O Exception.", tokens.toString());
        }        
        switch (nextToken)
        {
            // The inner expression restarts at the lowest precedence, so parentheses can hold any
            // expression, including && and ||.
            case '(': 
                result = parseLogical( tokens );
                try
                {
                    tokens.nextToken();
                }
                catch (IOException ex)
                {
                    throw new ExpressionException("I/O Exception.", tokens.toString());
                }
                // The closing parenthesis is required. The token read in its place is pushed back
                // before the error is thrown.
                if( tokens.getTokenizer().ttype != ')')
                {
                    tokens.pushBack();
                    throw new ExpressionException("Missing parenthesis.", tokens.toString());
                }
                break;
            // Numbers arrive already converted to double by StreamTokenizer.
            case StreamTokenizer.TT_NUMBER: 
                result = new ConstantExpression( tokens.getTokenizer().nval );
                break;
            case StreamTokenizer.TT_WORD:
                // The true/false check ignores case. Any other word, including one with
                // underscores, becomes a variable that is resolved only at evaluation time.
                String stringValue = tokens.getTokenizer().sval; 
                // check for boolean expression "true", "false" and map it to 1 and 0
                if( stringValue.equalsIgnoreCase("false") )                	
                	result = new ConstantExpression( 0.0 );
                else if( stringValue.equalsIgnoreCase("true") )                	
                	result = new ConstantExpression( 1.0 );
                else
                	result = new VariableExpression( tokens.getTokenizer().sval, tokens.toString() );             
                break;  
            // Quoted text of either quote kind becomes a StringExpression.
            case '\'':
                result = new StringExpression( tokens.getTokenizer().sval );
                break;
            case '"':
                result = new StringExpression( tokens.getTokenizer().sval );
                break;
            default:
                // Reached when an operand is expected but an operator or the end of input appears,
                // such as a leading '*'.
                tokens.pushBack();
                throw new ExpressionException("Unknown symbol in input: " + (char) nextToken, tokens.toString());
        }
        
        return result;
    }   
    
    /**
     * Handles prefix '-' and '!' by recursing, so they stack and "--2" becomes minus(minus(2)).
     * They bind tighter than '^', so "-2^2" parses as (-2)^2 and evaluates to 4.
     */
    private static final Expression parseUnary(ExpressionTokenizer tokens) throws ExpressionException 
    {
        Expression result;
        try
        {                
            switch (tokens.nextToken()) 
            {
                case '-': result = new Expression(7, parseUnary(tokens));
                          break;
                case '!': result = new Expression(6, parseUnary(tokens));
                          break;
                default : tokens.pushBack();
                          result = parsePrimary( tokens );
            }    
            return result;
        } 
        catch (IOException ex) 
        {
            throw new ExpressionException("I/O Exception.", tokens.toString());
        }
    }   
    
    /**
     * The recursive call makes '^' right-associative, so "2^3^2" becomes 2^(3^2) = 512.
     */
    private static final Expression parsePower(ExpressionTokenizer tokens) throws ExpressionException 
    {
        Expression result;

        result = parseUnary( tokens );
        
        try 
        {
            switch (tokens.nextToken()) 
            {
                case '^':  result = new Expression(5, result, parsePower( tokens ));
                           break;
                default:   tokens.pushBack();
                           break;
            }
        } 
        catch (IOException ex) 
        {
            throw new ExpressionException("I/O Exception.", tokens.toString());
        } 
        
        return result;
    }        
    
    /**
     * The loop makes '*' and '/' left-associative, so "8/4/2" becomes (8/4)/2 = 1.
     */
    private static final Expression parseTerm(ExpressionTokenizer tokens) throws ExpressionException 
    {
        Expression result;
        boolean done = false;

        result = parsePower( tokens );
        
        while (!done) 
        {
            try 
            {
                switch (tokens.nextToken()) 
                {
                    case '*' : result = new Expression(3,result, parsePower( tokens ));
                               break;
                    case '/' : result = new Expression(4,result, parsePower( tokens ));
                               break;
                    default  : tokens.pushBack();
                               done = true;
                               break;
                }
            } 
            catch (IOException ex) 
            {
                throw new ExpressionException("I/O Exception.", tokens.toString());
            } 
        }
        return result;
    }

    /**
     * '+' and '-' loop the same way, so "5-2-1" is (5-2)-1 = 2.
     */
    private static final Expression parseSum(ExpressionTokenizer tokens) throws ExpressionException 
    {
        Expression result;
        boolean done = false;

        result = parseTerm( tokens );
        while (!done) 
        {
            try 
            {
                switch (tokens.nextToken()) 
                {
                    case '+': result = new Expression(1, result, parseTerm( tokens ));
                              break;
                    case '-': result = new Expression(2, result, parseTerm( tokens ));
                              break;
                    default:  tokens.pushBack();
                              done = true;
                              break;
                }
            } 
            catch (IOException ex) 
            {
                throw new ExpressionException("I/O Exception.", tokens.toString());
            }
        }
        return result;

    }   
    
    /**
     * Comparison operators arrive as one or two single-character tokens, so "<=" comes as '<' then
     * '='. Each builds its right side by recursing into parseComparison, so chains group to the
     * right and "a == b == c" is a == (b == c).
     */
    private static final Expression parseComparison(ExpressionTokenizer tokens) throws ExpressionException 
    {
        Expression result;
        boolean done = false;

        result = parseSum( tokens );
        try {
            while (!done) 
            {
                int nextToken;
                nextToken = tokens.nextToken();        
                // left, right and the status including two characters after compare
                if (nextToken == '=') 
                {
                    nextToken = tokens.nextToken();
                    if (nextToken == '=') return new Expression(14, result, parseComparison( tokens ));
                }
                if (nextToken == '!') 
                {
                    nextToken = tokens.nextToken();
                    if (nextToken == '=') return new Expression(15, result, parseComparison( tokens ));
                }
                if (nextToken == '<') 
                {
                    nextToken = tokens.nextToken();
                    if (nextToken == '=') return new Expression(13,  result, parseComparison( tokens ));
      		    // Puts back the token after '<' so that it starts the right operand.
      		    tokens.pushBack();
                    result = new Expression(12, result, parseComparison( tokens ));
                }
                if (nextToken == '>') 
                {
                    nextToken = tokens.nextToken();
                    if (nextToken == '=') return new Expression(11,  result, parseComparison( tokens ));
      		    tokens.pushBack();
                    result = new Expression(10, result, parseComparison( tokens ));
                }
                // Returns the lookahead token to the caller.
                tokens.pushBack();
            done = true;
            }
        } 
        catch (IOException ex) 
        {
            throw new ExpressionException("I/O Exception.", tokens.toString());
        }    
        return result;
    }  
   
    /**
     * '&&' and '||' are read as paired single-character tokens, share one precedence level and
     * group to the right. So "a || b && c" becomes a || (b && c), and "a && b || c" becomes a &&
     * (b || c).
     */
    private static final Expression parseLogical(ExpressionTokenizer tokens) throws ExpressionException 
    {
        Expression result;
        int nextToken;

        result = parseComparison( tokens );
        try 
        {
            nextToken = tokens.nextToken();
            if (nextToken == '&') 
            {
                nextToken = tokens.nextToken();
                if (nextToken == '&') 
                {
                    return new Expression(8,result, parseLogical( tokens ));
		} 
            }
            if (nextToken == '|') 
            {
                nextToken = tokens.nextToken();
                if (nextToken == '|') 
                {
                    result = new Expression(9,result, parseLogical( tokens ));
                }
                else
                {
                    tokens.pushBack();           
                }                
            } 
            else
            {
                // No logical operator follows, so the token is left for the caller, such as a ')'
                // or the end of input.
                tokens.pushBack();           
            } 
        } 
        catch (IOException ex) 
        {
            throw new ExpressionException("I/O Exception.", tokens.toString());
        }    
        return result;
    }      
    
}
