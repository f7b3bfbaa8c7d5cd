/*
 * Wraps a StreamTokenizer over the expression text and keeps that text, so error messages can show
 * it through toString. The parser reaches the wrapped tokenizer directly to configure it and to
 * read ttype, nval and sval.
 */
package talverix.android.apps.util.expr;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

class ExpressionTokenizer 
{
    private String           source;
    private StreamTokenizer  tokenizer;

    public ExpressionTokenizer(String s)         
    {          
        source    = s;                        
        tokenizer = new StreamTokenizer(new StringReader( source ));        
    }

    public StreamTokenizer getTokenizer()
    {
        return this.tokenizer;
    }
    
    public int nextToken() throws IOException
    {
        return this.tokenizer.nextToken();
    }

    /**
     * StreamTokenizer holds only the current token, so this makes the next nextToken return it
     * again and cannot step back further.
     */
    public void pushBack()
    {
        this.tokenizer.pushBack();
    }
    
    @Override
    public String toString()
    {
        return this.source;
    }

}
