package talverix.android.font;

import android.util.Base64;

/**
 * Base64 text without line breaks; decoding skips whitespace.
 */
public final class Base64Codec
{
	private Base64Codec()
	{
	}

	public static String encode(byte[] data)
	{
		return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text)
	{
		return text == null ? null : Base64.decode(text, Base64.DEFAULT);
	}
}
