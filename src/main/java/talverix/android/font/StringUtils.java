package talverix.android.font;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.StringTokenizer;

import android.content.Context;
import android.text.format.Formatter;

import talverix.android.errors.DbException;

/**
 * Small string helpers shared by the whole tree.
 */
public final class StringUtils
{
	private StringUtils()
	{
	}

	/** Trimmed text, or null when the text is null or only blanks. */
	public static String nullIfBlank(String s)
	{
		if (s == null)
			return null;
		String t = s.trim();
		return t.length() == 0 ? null : t;
	}

	/** Trimmed text, or "" for null. */
	public static String trimOrEmpty(String s)
	{
		return s == null ? "" : s.trim();
	}

	/** Label line breaks written as &lt;BR/&gt; or &lt;br/&gt; become spaces. */
	public static String stripBreakTags(String s)
	{
		return s != null ? s.replace("<BR/>", " ").replace("<br/>", " ") : null;
	}

	/**
	 * Next token that is not only whitespace, for a tokenizer that returns its delimiters.
	 */
	public static String nextNonWhitespaceToken(StringTokenizer tokens) throws SQLException
	{
		while (tokens.hasMoreTokens())
		{
			String s = tokens.nextToken();
			if (s.trim().length() > 0)
				return s.trim();
		}
		throw new DbException("Unexpected end of statement");
	}

	/** Consumes the next non-blank token, which must be the expected one (case ignored). */
	public static void expectToken(StringTokenizer tokens, String expected) throws SQLException
	{
		String s = nextNonWhitespaceToken(tokens);
		if (!s.equalsIgnoreCase(expected))
			throw new DbException("Expected '" + expected + "' but found '" + s + "'");
	}

	public static String join(String[] parts, String separator)
	{
		if (parts == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0)
				sb.append(separator);
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/** First character in upper case, the rest as it is. */
	public static String capitalize(String s)
	{
		if (s == null || s.length() == 0)
			return s;
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static String formatFileSize(Context context, long bytes)
	{
		return Formatter.formatFileSize(context, bytes);
	}

	public static String stackTraceToString(Throwable t)
	{
		if (t == null)
			return "";
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
