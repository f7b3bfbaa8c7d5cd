/*
 * Expands a SQL template by replacing each #name marker with the value of that column in a chosen
 * row of a result set. Numbers are copied as text, dates and timestamps become literal expressions
 * in the dialect named by the result set's parser, and any other type is inserted as text, quoted
 * or not according to the caller's quote state.
 */
package talverix.android.jdbc.data;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class SqlTemplate
{
	public static String expandParams(ExtendedResultSet currentRow, int row, String sql, int quoteState) throws SQLException
	{
		// Moves the shared cursor to row, and the result set stays positioned there after the
		// call.
		currentRow.absolute(row);
		String unquotedSeps = "<>#=+-/*.[]()' \"\t\n\r\u00a0";
		StringBuilder w = new StringBuilder(sql.length() + 64);
		// Separators come back as tokens too, so text outside markers is copied unchanged and a
		// column name ends at the first separator: "#cust.id" reads column cust and leaves ".id"
		// in place.
		StringTokenizer st = new StringTokenizer(sql, unquotedSeps, true);
		boolean quoted = false;
		while (st.hasMoreTokens())
		{
			String t = st.nextToken();
			if (t.equals("#") && st.hasMoreTokens())
			{
				t = st.nextToken();
				switch (currentRow.getMetaInfo().getColumnType(currentRow.findColumn(t)))
				{
				case Types.TINYINT:
				case Types.BIGINT:
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
					w.append(currentRow.getString(t));
					break;
				case Types.TIMESTAMP:
					w.append(toTimestampLiteral(currentRow.getDate(t), currentRow.getParser().getDbms()));
					break;
				case Types.DATE:
					w.append(toDateLiteral(currentRow.getDate(t), currentRow.getParser().getDbms()));
					break;
				default:
					// quoteState 0 always wraps the value in quotes, 1 adds them only when the
					// output does not already end in a quote, and 2 or any other value never adds
					// them.
					switch (quoteState)
					{
					case 0:
						quoted = false;
						break;
					case 1:
						quoted = (w.charAt(w.length() - 1) == '\'');
						break;
					case 2:
						quoted = true;
						break;
					default:
						quoted = true;
						break;
					}
					String value = currentRow.getString(t);
					// the value ends up inside a quoted literal, so embedded quotes are doubled
					if (quoteState == 1 && value != null)
						value = value.replace("'", "''");
					if (!quoted)
						w.append("'");
					// A null value is appended as the text null, inside quotes when quoted is
					// false.
					w.append(value);
					if (!quoted)
						w.append("'");
					break;
				}
			}
			else
			{
				w.append(t);
			}
		}
		return w.toString();
	}

	private static String toDateLiteral(Date value, String dbms)
	{
		// A null date becomes an unquoted SQL NULL.
		if (value == null)
			return "NULL";
		Calendar c = Calendar.getInstance();
		c.setTime(value);
		// Calendar months start at 0, hence the +1; the default time zone decides all fields.
		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DATE);
		int y = c.get(Calendar.YEAR);
		// db2 dialect
		if (dbms.equals("db2u") || dbms.equals("db2i"))
			return "DATE('"+y+"-"+m+"-"+d+"')";
		// oracle or postgres dialect
		if (dbms.equals("oracle") || dbms.equals("postgres"))
		{
			int yM = y*10000;
			int mM = m*100;
			int dM = d*1;
			// For year y, month 3, day 5 the number is y*10000 + 305, an eight-digit yyyymmdd
			// value for four-digit years.
			return "TO_DATE('"+(yM + mM + dM)+"', 'yyyymmdd')";
		}
		// any other dbms
		return "MDY("+m+","+d+","+y+")";
	}

	private static String toTimestampLiteral(Date value, String dbms)
	{
		// A null timestamp becomes an unquoted SQL NULL.
		if (value == null)
			return "NULL";
		Calendar c = Calendar.getInstance();
		c.setTime(value);
		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DATE);
		int y = c.get(Calendar.YEAR);
		String hour = String.format("%02d", c.get(Calendar.HOUR_OF_DAY));
		String minutes = String.format("%02d", c.get(Calendar.MINUTE));
		String seconds = String.format("%02d", c.get(Calendar.SECOND));
		// db2 dialect
		if (dbms.equals("db2u") || dbms.equals("db2i"))
			return "TIMESTAMP_FORMAT('"+(m*100+y*10000+d*1)+" "+hour+":"+minutes+":"+seconds+"', 'yyyymmdd HH24:MI:SS')";
		// oracle or postgres dialect
		else if (dbms.equals("oracle") || dbms.equals("postgres"))
			return "TO_TIMESTAMP('"+(m*100+y*10000+d*1)+" "+hour+":"+minutes+":"+seconds+"', 'yyyymmdd HH24:MI:SS')";
		else
		// any other dbms
		return "TO_DATE('"+(m*100+y*10000+d*1)+" "+hour+":"+minutes+":"+seconds+"', '%Y%m%d %H:%M:%S')";
	}
}
