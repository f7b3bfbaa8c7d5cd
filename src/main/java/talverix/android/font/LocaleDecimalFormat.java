package talverix.android.font;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * A DecimalFormat built from a pattern written with the locale's own separators. "#,##0.###"
 * groups with ',' and has a '.' decimal point; "#.##0,###" groups with '.' and has a ','
 * decimal point. When a pattern holds both marks, the later one is the decimal point. A null
 * pattern gives the default locale's number format.
 */
public class LocaleDecimalFormat extends DecimalFormat
{
	private static final long serialVersionUID = 1L;

	public LocaleDecimalFormat()
	{
		super();
	}

	public LocaleDecimalFormat(String pattern)
	{
		super();
		if (pattern != null)
		{
			int dot = pattern.lastIndexOf('.');
			int comma = pattern.lastIndexOf(',');
			if (comma > dot && dot >= 0)
			{
				applyLocalePattern(pattern, true);
			} else
			{
				try
				{
					applyLocalePattern(pattern, false);
				} catch (IllegalArgumentException e)
				{
					// a lone '.' that groups, as in "#.##0"
					applyLocalePattern(pattern, true);
				}
			}
		}
	}

	/** With commaDecimal, '.' groups and ',' is the decimal point. */
	private void applyLocalePattern(String pattern, boolean commaDecimal)
	{
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(commaDecimal ? ',' : '.');
		symbols.setGroupingSeparator(commaDecimal ? '.' : ',');
		setDecimalFormatSymbols(symbols);
		applyPattern(commaDecimal ? pattern.replace('.', '\u0001').replace(',', '.').replace('\u0001', ',') : pattern);
	}

	/** The number with minFraction to maxFraction decimals; this format keeps its settings. */
	public String format(Number number, int minFraction, int maxFraction)
	{
		DecimalFormat f = (DecimalFormat) clone();
		f.setMinimumFractionDigits(minFraction);
		f.setMaximumFractionDigits(maxFraction);
		return f.format(number);
	}

	public String format(double number, int minFraction, int maxFraction)
	{
		return format(Double.valueOf(number), minFraction, maxFraction);
	}

	/** The number with exactly scale decimals, and no decimal point for scale 0. */
	public String formatWithScale(Number number, int scale)
	{
		DecimalFormat f = (DecimalFormat) clone();
		f.setDecimalSeparatorAlwaysShown(scale > 0);
		f.setMinimumFractionDigits(scale);
		f.setMaximumFractionDigits(scale);
		return f.format(number);
	}
}
