/*
 * Describes one field of a database-backed form and implements its defaulting, validation and
 * lookup logic, leaving the widget side (value, default, enabled state, view refresh) to
 * subclasses through the abstract methods. Definition fields are protected for subclasses;
 * parseDependencies scans the default, condition and filter expressions for names marked with "@"
 * or "#" and stores them in lists that applyDefault, usesInCondition and referencesDefault
 * consult. All SQL is run through the Form session, which also resolves field references, logs and
 * refreshes the form. Check outcomes are kept in flags set by allowBlank, evaluateConstraint and
 * acceptDefault, cleared by resetFlags, and read by isInputValid.
 */
package talverix.android.apps.modules.wms.columns;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * FormColumn holds column data
 */

public abstract class FormColumn
{
	protected String columnName;
	protected String displayName;

	protected String typeCode;

	protected int    length;
	protected boolean mandatory;
	protected boolean nullable;

	protected String conditionExpr;
	protected String defaultExpr;

	protected String constraint;
	/**
	 * Written into the field when the constraint evaluates false; when null, the evaluated
	 * constraint text is written instead.
	 */
	protected String evalFallback;

	protected String tableName;
	protected String dbColumn;

	/**
	 * When set, it replaces dbColumn in getDbColumn and is emitted as "AS alias" by
	 * buildSelectSql.
	 */
	protected String alias;
	protected String extraColumn;

	protected String whereExpr;

	private	boolean exists;
	private	boolean underlined;

	/**
	 * The three flags after this one are results of checks, not configuration; they start false
	 * and only resetFlags clears them again.
	 */
	private	boolean required;
	private	boolean blankOk;
	private	boolean constraintOk;
	private	boolean defaultOk;

	protected String  altExpression;

	/**
	 * These start empty and are replaced by parseDependencies; until it runs, usesInCondition,
	 * referencesDefault and applyDefault see no references. Names keep the order found, duplicates
	 * included.
	 */
	private ArrayList conditionColumns   = new ArrayList();
	private	ArrayList filterColumns	 	 = new ArrayList();
	private	ArrayList defaultColumns	 = new ArrayList();

	private	Form session;

	private	int columnIndex;

	public FormColumn(Form session,int columnIndex)
	{
		this.session     = session;
		this.columnIndex = columnIndex;
	}
// init
	public void parseDependencies()
	{
		// The filter expressions are scanned into one list, so a name used in both constraint and
		// whereExpr appears twice.
		if (defaultExpr!=null)
			defaultColumns = extractReferences(new String[] { defaultExpr });

		if (conditionExpr!=null)
			conditionColumns = extractReferences(new String[] { conditionExpr });

		if (constraint!=null || whereExpr!=null || altExpression!=null)
			filterColumns = extractReferences(new String[] { constraint,whereExpr,altExpression });
	}

	public int getColumnIndex()
	{
		return columnIndex;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public String getDbColumn()
	{
		return alias != null ? alias : dbColumn;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getDefaultExpr()
	{
		return defaultExpr;
	}

	public String getDefaultQuery()
	{
		return isSelectDefault() ? defaultExpr : null;
	}

	public String getAlias()
	{
		// Returns altExpression, not the alias field; getDbColumn is the accessor that uses alias.
		return altExpression;
	}

	public int getJdbcType()
	{
		int jdbcType = Types.CHAR;

		// Example: a type code starting with "N" gives NUMERIC; any other letter, including P and
		// B, falls through to CHAR.
		switch (typeCode.charAt(0))
		{
			case 'N':	jdbcType = Types.NUMERIC;	break;
			case 'D':	jdbcType = Types.DATE;		break;
			case 'I':	jdbcType = Types.INTEGER;	break;
		}

		return jdbcType;
	}

	public boolean isPassword()
	{
		return typeCode.charAt(0)=='P';
	}

	public boolean isBoolean()
	{
		return typeCode.charAt(0)=='B';
	}

	public int getLength()
	{
		return length;
	}

	public void setExists(boolean flag)
	{
		exists = flag;
	}

	public boolean isExists()
	{
		return exists;
	}

	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean flag)
	{
		required = flag;
	}

	public boolean isUnderlined()
	{
		return underlined;
	}

	public void setUnderlined(boolean flag)
	{
		underlined = flag;
	}

	public String getConditionExpr()
	{
		return conditionExpr;
	}

	public ArrayList getFilterColumns()
	{
		return filterColumns;
	}

	public boolean usesInCondition(String columnName)
	{
		// Exact, case-sensitive match against names parsed from conditionExpr.
		return conditionColumns.indexOf(columnName)!=-1;
	}

// abstract
	public abstract void setValue(String value);
	public abstract void setEnabled(boolean flag);
	public abstract boolean isEnabled();
	public abstract String getDefault();
	public abstract void setDefault(String value);
	public abstract void setReadOnly(boolean flag);
	public abstract String getValue();
	public abstract void refreshView();

	public boolean referencesDefault(String columnName)
	{
		return defaultColumns.indexOf(columnName)!=-1;
	}

	public ArrayList getDefaultColumns()
	{
		return defaultColumns;
	}

	public boolean isMissingRequired()
	{
		// getValue must not return null here; a value of only blanks counts as missing, and a
		// disabled field never does.
		return isEnabled() && required && getValue().trim().length()==0;
	}

	public boolean isInputValid()
	{
		// An empty value is always valid; for a non-empty one the first matching rule decides, so
		// a column with both tableName and constraint is judged by blankOk alone and constraintOk
		// is ignored.
		boolean valid = true;

		if (getValue().length()>0)
		{
			if (getDefault()!=null)		valid = false;
			else
			if (hasTableName())			valid = blankOk;
			else
			if (constraint!=null)	valid = constraintOk;
			else
			if (altExpression!=null)	valid = defaultOk;
		}

		return valid;
	}

	public boolean isSelectDefault()
	{
		// Leading blanks and case are ignored, so "  select max(id) from t" counts as a query
		// default.
		return defaultExpr!=null ? defaultExpr.trim().toUpperCase().startsWith("SELECT") : false ;
	}

	public boolean hasTableName()
	{
		return tableName!=null;
	}

	public void resetFlags()
	{
		blankOk      = false;
		constraintOk = false;
		defaultOk    = false;
	}

	public void allowBlank()
	{
		blankOk = true;
	}

	public void acceptDefault()
	{
		defaultOk = true;
	}

	public void applyDefault()
	{
		// May be null; looked up by this column's own name in the shared FormatCache map.
		String defSettings = (String) FormatCache.getDefaultSettings().get(getColumnName());

	// default refers only to the column itself: use def-settings
		if (getDefaultColumns().size()==1 && ((String) getDefaultColumns().get(0)).equals(getColumnName()))
			if (defSettings!=null)
				setDefault(defSettings);
			else
				session.logError("setDefault","conflict: column' "+getColumnName()+"' default='"+getDefaultExpr()+"' depends on itself and has no def-settings");
		else
	// set column default
		if (getDefaultExpr()!=null)
		{
		// check defaults conflict ?
			if (defSettings!=null)
				session.logError("setDefault","conflict: column' "+getColumnName()+"' default='"+getDefaultExpr()+"' and def-settings '"+defSettings+"'");

		// if expression doesn't contain reference to other columns, just set default
			if (getDefaultColumns().size()==0)
			{
				// A literal default is set directly; a SELECT default is handed to
				// session.evalDependents with a list holding just this column.
				if (!isSelectDefault())
					setDefault(getDefaultExpr());
				else
				{
					ArrayList dep = new ArrayList();
							  dep.add(this);
							  session.evalDependents(getColumnName(),dep);
				}
			}
		}
	// column default undefined but default defined in def-settings
		else
		if (defSettings!=null)
			setDefault(defSettings);
	}

	public boolean evaluateConstraint() throws SQLException
	{
		boolean ok = true;

		if (constraint!=null)
		{
			// Field references are resolved by the session before the expression is run as a
			// query.
			String eval = session.parseFieldReferences(constraint);
					session.logDebug("evalConstraint","Column "+getColumnName()+" eval= "+eval);
					ok= evalBoolean(getColumnName(),eval);

			if (ok)
			{
				// On success the field is cleared and constraintOk is set, which isInputValid uses
				// when the column has no default and no table name.
				setValue((String) null);
				constraintOk = true;
			}
			else
			{
				setValue(evalFallback!=null ? evalFallback : eval) ;
			}

			// Refresh and logEnd run only when a constraint exists; without one the method returns
			// true with no side effects.
			session.refreshForm();
			session.logEnd("ok="+ok);
		}

		return ok;
	}

	public String buildSelectSql() throws SQLException
	{
		// Example: dbColumn "code", alias "c", extraColumn "descr", tableName "items" and no
		// whereExpr give "SELECT code AS c,descr FROM items".
		StringBuilder query = new StringBuilder("SELECT "+dbColumn);
		  if (alias != null)
		  {
		  	query.append(" AS ");
		  	query.append(alias);
		  }

		  if (extraColumn!=null)
		  {
		  	query.append(",");
		  	query.append(extraColumn);
		  }

		  query.append(" FROM "+tableName);
		  if (whereExpr!=null)
		  {
			  query.append(" WHERE ");
			  // References are resolved on each call, so the filter reflects the current values of
			  // the other fields.
			  query.append(session.parseFieldReferences(whereExpr));
		  }

		return query.toString();
	}

	public boolean checkExists() throws SQLException
	{
		boolean	  result	= true;
		String    key 		= getValue();
		StringBuilder query = new StringBuilder("SELECT "+dbColumn);
			query.append(" FROM "+tableName);
			query.append(" WHERE ");
			query.append(dbColumn);
			query.append(" = ");
			query.append("'");
			// quotes inside the value are doubled so they stay part of the literal
			query.append(key!=null ? key.replace("'","''") : null);
			query.append("'");
		if (whereExpr!=null)
		{
			query.append(" AND ");
			query.append(session.parseFieldReferences(whereExpr));
		}

		// Outcome: a matching row leaves exists false and returns true; no row sets exists true
		// and returns false.
		exists=true;
		ResultSet rs = session.query(query.toString());

		if (rs.next())
			exists=false;

		rs.close();

		return exists ? false : result ;
	}

	public boolean evalBoolean(String column,String expression)
	{
		try
		{	boolean result = false;
		  ResultSet rset  = session.queryData(expression);
		  try
		  {
		  // Only the first column of the first row is read; no row yields false, and a numeric
		  // value counts as true when it is not zero.
		  if (rset.next())
			{
				Object obj = rset.getObject(1);
				if (obj instanceof Boolean)
					result = ((Boolean) obj).booleanValue();
				else
				if (obj instanceof Number)
					result = ((Number) obj).doubleValue()!=0;
				else
					throw new SQLException("Expression should return Boolean|Number instead of "+(obj!=null ? obj.getClass().getName():"<null>")+" ["+expression+"]");
			}
		  }
		  finally
		  {
			rset.close();
		  }

			return result;
		}
		catch (Throwable ex)
		{
			// Any throwable, SQLException included, leaves this method unchanged even though none
			// is declared.
			throw sneakyThrow(ex);
		}
	}

	/**
	- executes the default SQL of the column
	- returns the first value formatted by its JDBC type
	- marks whether the query returned a row
	**/
	public String evalDefaultSql(String defaultExpat,int jdbcType) throws SQLException
	{
		String defaultValue = "";

		session.logDebug("executeDefaultSQL","Column "+getColumnName()+" evaluating default SQL: "+defaultExpat);
		ResultSet rs = session.query(defaultExpat);

		if (rs!=null)
		{
			if (rs.next())
			{
				switch (jdbcType)
				{
					case Types.DATE:		defaultValue = FormatCache.getDateFormat().format(rs.getDate(1));	break;
					case Types.TIME:		defaultValue = FormatCache.getTimeFormat().format(rs.getTime(1));	break;
					case Types.TIMESTAMP:	defaultValue = FormatCache.getDateTimeFormat().format(rs.getTimestamp(1));	break;
					default:				defaultValue = rs.getString(1);
				}

				// A row clears the exists flag and no row sets it; a null result set leaves it
				// unchanged and returns "".
				setExists(false);
			}
			else
				setExists(true);

			rs.close();
		}

		session.logEnd(String.valueOf(defaultValue));

		// A null from getString on the default branch becomes "".
		return defaultValue!=null ? defaultValue.toString() : "" ;
	}

	private static ArrayList extractReferences(String[]  expressions)
	{
	ArrayList varList = new ArrayList();
		for (String expat:expressions)
		{
			if (expat!=null)
			{
			// Delimiters are returned as tokens, so "@" or "#" arrives alone and the following
			// token is taken as the name; "@qty*#price" yields qty and price. Quote marks are
			// delimiters too, so names inside quoted text are still collected.
			StringTokenizer st = new StringTokenizer(expat,"'\" \t\n\r<>+-=*/@#(){},.;!",true);

				while (st.hasMoreTokens())
				{
					String token = st.nextToken();
					// A trailing "@" or "#" with nothing after it is skipped.
					if ((token.equals("@") || token.equals("#")) && st.hasMoreTokens())
						varList.add(st.nextToken());
				}
			}
		}

		return varList;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is unchecked and erased, so the original object is thrown; the RuntimeException
		// return type only lets callers write "throw sneakyThrow(ex)".
		throw (T) thrown;
	}
}
