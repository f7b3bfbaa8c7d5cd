/*
 * Wraps a StreamTokenizer over the expression text and keeps that text, so parse errors can quote
 * the full source through toString.
 */
package talverix.android.util.expression;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

class ExpressionTokenizer
{
	private StreamTokenizer tokenizer;
	private String source;

	public ExpressionTokenizer(final String expression)
	{
		tokenizer = new StreamTokenizer(new StringReader(expression));
		source=expression;
	}

	public StreamTokenizer getTokenizer()
	{
		return tokenizer;
	}

	public int nextToken() throws IOException
	{
		return tokenizer.nextToken();
	}

	/**
	 * The next nextToken call returns the current token again; only one token can be held back.
	 */
	public void pushBack()
	{
		tokenizer.pushBack();
	}

	@Override
	public String toString()
	{
		return source;
	}
}
