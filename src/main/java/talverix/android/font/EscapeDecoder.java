package talverix.android.font;

/**
 * Turns printer escape text into characters: a backslash and three decimal digits is that
 * character code ("\\027\\064" is ESC @); "\\\\" is one backslash; anything else is kept.
 */
public final class EscapeDecoder
{
	private EscapeDecoder()
	{
	}

	public static String decodeEscapes(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length())
		{
			char c = s.charAt(i);
			if (c == '\\' && isDigits(s, i + 1, 3))
			{
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 4)));
				i += 4;
			} else if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == '\\')
			{
				sb.append('\\');
				i += 2;
			} else
			{
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isDigits(String s, int from, int count)
	{
		if (from + count > s.length())
			return false;
		for (int i = from; i < from + count; i++)
		{
			if (!Character.isDigit(s.charAt(i)))
				return false;
		}
		return true;
	}
}
