/*
 * Keeps process-wide static formatting objects and lookup maps shared by the column code: number,
 * date, time and date-time formats used to render query results, a default-settings map keyed by
 * column name, and a per-table set of column names taken from result metadata. Setters swap whole
 * format objects, and WMSFormActivity.onCreate replaces them with the user formats, so code
 * holding an earlier reference keeps the earlier format. splitWhereTerms breaks a where clause
 * into its field and value terms.
 */
package talverix.android.apps.modules.wms.columns;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.StringTokenizer;

public class FormatCache
{
	/**
	 * US-locale number format and fixed day-month-year patterns apply until a setter replaces
	 * them.
	 */
	private static DecimalFormat  numberFormat   = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
	private static SimpleDateFormat dateFormat     = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
	private static SimpleDateFormat timeFormat	 	 = new SimpleDateFormat("HH:mm",Locale.US);
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm",Locale.US);

	/**
	 * Keys are column names; FormColumn.applyDefault casts each value to String.
	 */
	private	static	HashMap defaultSettings = new HashMap();
	private	static 	HashMap lookupCache     = new HashMap();
	private static HashMap tableColumns    = new HashMap();

	public static HashMap getDefaultSettings()
	{
		return defaultSettings;
	}

	public static DecimalFormat getNumberFormat()
	{
		return numberFormat;
	}

	public static SimpleDateFormat getDateFormat()
	{
		return dateFormat;
	}

	public static SimpleDateFormat getTimeFormat()
	{
		return timeFormat;
	}

	public static SimpleDateFormat getDateTimeFormat()
	{
		return dateTimeFormat;
	}

	public static void setNumberFormat(DecimalFormat  numberFormat)
	{
		FormatCache.numberFormat = numberFormat;
	}

	public static void setDateFormat(SimpleDateFormat dateFormat)
	{
		FormatCache.dateFormat = dateFormat;
	}
	public static void setTimeFormat(SimpleDateFormat timeFormat)
	{
		FormatCache.timeFormat = timeFormat;
	}

	public static void setDateTimeFormat(SimpleDateFormat dateTimeFormat)
	{
		FormatCache.dateTimeFormat = dateTimeFormat;
	}

	/**
	 * Null when cacheColumns has not run for this exact table name.
	 */
	public static HashSet getTableColumns(String tableName)
	{
		return (HashSet) tableColumns.get(tableName);
	}

	public static HashSet cacheColumns(String tableName,ResultSetMetaData metaData) throws SQLException
	{
		HashSet columns = new HashSet();

		// Metadata indexes are 1-based; names are lowercased with the US locale, so callers must
		// look up lowercase names.
		for (int i=1;i<=metaData.getColumnCount();i++)
			columns.add(metaData.getColumnName(i).toLowerCase(Locale.US));

		// Replaces any set cached earlier for the same table.
		tableColumns.put(tableName,columns);
		return columns;
	}

	public static String[] splitWhereTerms(String whereExpr)
	{
	// break up the where expresion with separators for getting field names
	ArrayList terms = new ArrayList();
	// Delimiters are dropped, and ">" is not one, so "qty > ? AND code = ?" yields "qty", ">" and
	// "code".
	StringTokenizer st = new StringTokenizer(whereExpr," \t\r\n()=?,",false);

		while (st.hasMoreElements())
		{
		String nextToken = st.nextToken();

			// AND and OR are removed in any letter case.
			if (!nextToken.equalsIgnoreCase("AND") &&
					!nextToken.equalsIgnoreCase("OR"))
				terms.add(nextToken);
		}

	return (String[]) terms.toArray(new String[terms.size()]);
	}
}
