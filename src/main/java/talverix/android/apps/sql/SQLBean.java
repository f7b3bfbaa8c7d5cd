package talverix.android.apps.sql;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ScrollView;
import android.widget.TextView;

import talverix.android.font.LocaleDecimalFormat;
import talverix.android.font.StringUtils;
import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import lombok.SneakyThrows;

/**
 * Generic JavaBean representation of jdbc.sqlite tables
 */
@SuppressWarnings("unchecked")
public class SQLBean extends HashMap implements SQLTransactionListener
{
	public static class TableMetaData
	{
		private HashMap m_metadata;
		private ArrayList m_colnames;
		/**
		 * Sort expression taken from the table's upload-sort stamp row; it stays null when the
		 * table has no such row.
		 */
		private String m_order_by;
		
		public TableMetaData ( String tabname ) throws SQLException 
		{
      m_colnames = new ArrayList(); 
			m_metadata = new HashMap(); 
      
			/**
			 * Load physical column info
			 */
			if ( m_debug) LogUtils.debug ( this, "init", "Loading physical columns on table " + tabname );
			
			Cursor cs = m_cr.query( Constants.tableUri("PRAGMA") , new String[]{ "table_info('" + tabname + "')" }, null, null, null);
			
			if ( cs == null ) throw new SQLException ( "ContentResolver return null cursor for PRAGMA on table " + tabname ) ;
			while ( cs.moveToNext() ) {
				String colname = cs.getString ( cs.getColumnIndexOrThrow("name") ) ;
				String coltype = cs.getString ( cs.getColumnIndexOrThrow("type") ) ;
				boolean not_null = cs.getInt ( cs.getColumnIndexOrThrow("notnull") ) != 0;
				ColumnMetaData colmeta = new ColumnMetaData ( ) ;
				// Type, size and scale are all parsed from the declared type text: for example,
				// 'DECIMAL(12,2)' gives DECIMAL, 12 and 2.
				colmeta.m_sqltype = __getSQLType ( coltype ) ;
				colmeta.m_colsize = __getSQLSize ( coltype ) ;
				colmeta.m_colscale = __getSQLScale ( coltype ) ;
				colmeta.m_notnull = not_null ;
				m_metadata.put ( colname, colmeta ) ;
				m_colnames.add ( colname ) ;
			}
			cs.close();
			if ( m_debug ) LogUtils.debug ( this, "init", "Loaded " + m_colnames.size() + " physical columns " + m_colnames ) ;
      		
			/**
			 * Load logical column choices
			 */
			if ( m_debug) LogUtils.debug ( this, "init", "Loading logical column choices on table " + tabname );

			// Choice rows are sorted by column and then by seqno, so each column's list keeps its
			// seqno order.
			cs = m_cr.query( Constants.TABLE_WIC_QCHOICES, new String[] { "*" },
					"tabname = ?", new String[] { tabname }, "colname, seqno");
			while ( cs.moveToNext() ) {
				ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get ( cs.getString( cs.getColumnIndexOrThrow("colname") ) ) ;
				if ( null != colmeta ) colmeta.addChoice ( 0 != cs.getInt(cs.getColumnIndexOrThrow("multiple") ),
					cs.getString ( cs.getColumnIndexOrThrow("key" ) ),
					cs.getString ( cs.getColumnIndexOrThrow("label" ) ) );
			}
			cs.close();
			
			/**
			 * Load logical column info
			 */
			if ( m_debug) LogUtils.debug ( this, "init", "Loading logical columns on table " + tabname );

			// Rows come in colindex order. sqltype and colsize replace the values parsed from the
			// declared type, while scale and notnull keep their parsed values.
			cs = m_cr.query ( Constants.TABLE_WIC_METADATA, new String[]{ "*" }, 
					"tabname = ?", new String[] { tabname }, "colindex" ) ;
			while ( cs.moveToNext() ) {
				ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get ( cs.getString( cs.getColumnIndexOrThrow("colname") ) ) ;
				if ( null != colmeta ) {
					// Turns line-break markers in the label into spaces, so the label fits on one
					// line in forms and logs.
					colmeta.m_collabel = __stripBR( cs.getString( cs.getColumnIndexOrThrow("collabel") ) ) ;
					// Text fields pass through nullIfBlank, and the rest of the class tests them
					// only against null.
					colmeta.m_colformat = StringUtils.nullIfBlank(cs.getString( cs.getColumnIndexOrThrow("colformat") ));
					colmeta.m_colcase = cs.getInt( cs.getColumnIndexOrThrow("colcase") ) ;
					colmeta.m_sqltype = cs.getInt( cs.getColumnIndexOrThrow("sqltype") ) ;
					colmeta.m_colsize = cs.getInt( cs.getColumnIndexOrThrow("colsize") ) ;
					colmeta.m_tabdest = StringUtils.nullIfBlank(cs.getString( cs.getColumnIndexOrThrow("tabdest") )) ;
					colmeta.m_coldest = StringUtils.nullIfBlank(cs.getString( cs.getColumnIndexOrThrow("coldest") ));
					colmeta.m_auxdest = StringUtils.nullIfBlank(cs.getString( cs.getColumnIndexOrThrow("auxdest") ));
					colmeta.m_qrycond1 = StringUtils.nullIfBlank(cs.getString( cs.getColumnIndexOrThrow("qrycond") ));
					// A referenced table that is missing locally only logs a warning; the lookup
					// in AsyncSetText then takes its remote query path for such tables.
					if ( null != colmeta.m_tabdest) {
						if ( !Constants.existsTable(m_cr, colmeta.m_tabdest) ) {
							LogUtils.trace("W", this, "init", "FK on " + tabname + " -> " 
								+ colmeta.m_tabdest + " : table does not exists in local db, will try remote" );
						}
				  	}
				}
			}
			cs.close();
			
			// Load order by
			cs = m_cr.query (Constants.TABLE_WIC_STAMPS, new String[]{ "table_column_upload_sort" },  
				"table_name = ?", new String[] { tabname }, null ) ;
			// Only the first stamp row is read. Without a row, m_order_by stays null and no ORDER
			// BY is reported.
			if ( cs.moveToNext() ) {
				m_order_by = cs.getString(0) ;
			} 
			cs.close();
			

			/**
			 * Table creation detail for debug
			 */
			if ( m_debug) {
				StringBuilder table_detail = new StringBuilder() ;
				table_detail.append ( tabname ) ;
				if ( null != m_order_by ) table_detail.append(" ORDER BY " + m_order_by);
				table_detail.append("\n");
				// Fixed column widths keep the header aligned with the per-column rows formatted
				// below.
				table_detail.append (String.format ( "%15s %4s %4s %2s %25s %15s %15s %15s\n", "colname", "Type", "Size", "Nn", "label", "tabdest", "coldest", "auxdest" ) );
				for ( int i=0; i<m_colnames.size(); i++ ) {
					String colname = (String) m_colnames.get(i) ;
					ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get ( colname );
					table_detail.append ( String.format ( "%15s %4d %4d %2d %25s %15s %15s %15s\n", colname, 
						colmeta.m_sqltype, colmeta.m_colsize, colmeta.m_notnull ? 1 : 0, 
						StringUtils.trimOrEmpty(colmeta.m_collabel), 
						StringUtils.trimOrEmpty(colmeta.m_tabdest),
						StringUtils.trimOrEmpty(colmeta.m_coldest),
						StringUtils.trimOrEmpty(colmeta.m_auxdest)) );
				}
				LogUtils.debug ( this, "init", table_detail.toString() ) ;
			}
		}
	}	
	
	/**
	 * Mutable settings for one column. Because TableMetaData is cached, these objects are shared
	 * by every bean on the same table, so changing m_editable, m_required or m_qrycond2 through
	 * one bean changes it for all of them.
	 */
	static class ColumnMetaData
	{
		public String m_auxdest;
		public ArrayList m_choices;
		public int m_colcase;
		public String m_coldest;
		public String m_colformat;
		public String m_collabel;
		public int m_colscale;
		public int m_colsize;
		/**
		 * Set from the choice rows; see addChoice.
		 */
		public boolean m_multiple;
		public boolean m_notnull;
		public String m_qrycond1;
		/**
		 * Extra condition set at run time by addColumnQryCond; getColumnQryCond joins it after
		 * m_qrycond1 with AND.
		 */
		public String m_qrycond2;
		public boolean m_required;
		public int m_sqltype;
		public String m_tabdest;
		/**
		 * Columns start editable until setColumnEditable or setEditableColumns changes them.
		 */
		public boolean m_editable = true;
		
		/**
		 * Creates the list lazily, so m_choices stays null for columns without choice rows, and
		 * getColumnChoices passes that null on.
		 */
		public void addChoice ( boolean multiple, String key, String label ) {
			m_multiple = multiple ;
			if ( null == m_choices ) m_choices = new ArrayList() ;
			m_choices.add ( new SQLChoice ( key, label ) ) ;
		}
		
		public String toString() {
			return "label: " + m_collabel + " format=" + m_colformat + " case=" + m_colcase + " sqltype=" + m_sqltype
				+ " size=" + m_colsize + " scale=" + m_colscale + " notnull=" + m_notnull + " tabdest=" + m_tabdest
				+ " coldest=" + m_coldest + " auxdest=" + m_auxdest + " qrycond=" + m_qrycond1 ;
		}
		
		/**
		 * Returns a description of the first metadata difference with another column, or null
		 */
		public String diff ( String tabname, String other_tabname, String colname, ColumnMetaData other ) {
			if ( m_sqltype != other.m_sqltype ) return String.format ( "SQLType difference between %s.%s (%d) != %s.%s (%d)",
				tabname, colname, m_sqltype, other_tabname, colname, other.m_sqltype ) ;
			if ( m_colsize != other.m_colsize ) return String.format ( "SQLSize difference between %s.%s (%d) != %s.%s (%d)",
				tabname, colname, m_colsize, other_tabname, colname, other.m_colsize ) ;
			if ( m_colscale != other.m_colscale ) return String.format ( "Scale difference between %s.%s (%d) != %s.%s (%d)",
				tabname, colname, m_colscale, other_tabname, colname, other.m_colscale ) ;
			if ( m_notnull != other.m_notnull ) return String.format ( "Not null difference between %s.%s (%b) != %s.%s (%b)",
				tabname, colname, m_notnull, other_tabname, colname, other.m_notnull ) ;
			return null ;
		}
	}
	
	private static final long serialVersionUID = 1L;
	/**
	 * Passed as the SQLState of the not-found SQLException thrown by __select, so callers can tell
	 * a missing row from other failures.
	 */
	public static final String SQL_NOTFOUND = "NOTFOUND";
	public static final char DECIMAL_SEPARATOR = ',';
	/**
	 * Number of decimals used for display when a numeric column has scale 0.
	 */
	public static final int NUMBER_SCALE_DIGITS = 2;
	
	/**
	 * Keys starting with this prefix hold default values. clear keeps them, and __toContentValues
	 * skips them when building values to write.
	 */
	private static String DEFAULT_PREFIX = "#default:";
	/**
	 * Keys starting with this prefix hold attributes. __toContentValues skips them, but unlike
	 * defaults they are removed by clear.
	 */
	private static String ATTRIBUTE_PREFIX = "#attribute:";
	
  /**
   * Turns on the detailed debug logging throughout; the TableMetaData column dump is built only
   * when it is set.
   */
  private static boolean m_debug = true ;
  
	/**
	 * Must be set through init before any bean is created, because the constructor's metadata load
	 * queries through it. Every bean and the AsyncSetText lookups use this single resolver.
	 */
	private static ContentResolver m_cr;
	/**
	 * The system formats use Locale.US with fixed patterns, while the user formats follow the
	 * default locale's LONG date style.
	 */
	private static SimpleDateFormat m_s_date_format = new SimpleDateFormat ( "E, dd-MM-yyyy", Locale.US ) ;
	private static SimpleDateFormat m_u_date_format = (SimpleDateFormat) DateFormat.getDateInstance ( DateFormat.LONG, Locale.getDefault() ) ;
	private static SimpleDateFormat m_u_time_format = new SimpleDateFormat ( "HH:mm", Locale.US ) ;
	/**
	 * Each getter below returns these shared instances themselves, so any change to one affects
	 * every caller.
	 */
	private static final SimpleDateFormat m_u_datetime_format = (SimpleDateFormat) DateFormat.getDateTimeInstance ( DateFormat.LONG, DateFormat.SHORT, Locale.getDefault() ) ;
	private static SimpleDateFormat m_s_datetime_format = new SimpleDateFormat ( "E, dd-MM-yyyy HH:mm", Locale.US ) ;
	private static LocaleDecimalFormat m_number_format = new LocaleDecimalFormat ( "#.##0,###" ) ;

  /**
   * Process-wide caches shared by all beans; only the metadata cache is synchronized.
   */
  private static HashMap m_metainfo_cache = new HashMap() ;
  /**
   * Holds two kinds of key: the bare table name, from getCachedRowCount, and table:where=args,
   * from the caching getRowCount.
   */
  private static HashMap m_count_cache = new HashMap() ;
  /**
   * Values keyed by upper-cased variable name; setVariable fills it and parseConditionVariables
   * reads it.
   */
  private static HashMap m_variables_cache = new HashMap() ;
	
	/**
	 * Runs on the bean just before insert builds its ContentValues, so values it puts are included
	 * in the row written.
	 */
	private SQLAction m_action_before_insert ;
	/**
	 * An action runs once for each update whose ContentValues contain its column.
	 */
	private HashMap m_actions_before_update = new HashMap();		// actions run before a column is updated
	private HashMap m_actions_after_update = new HashMap();		// columns that optionally cause side-effects after updated
	/**
	 * put, clear and __update refresh the view bound to the affected column.
	 */
	private HashMap m_columns_views = new HashMap ();						// associated views {colname} => view
	private HashMap m_columns_label = new HashMap ();						// overrides table metadata column label
	  
	private Uri m_table;
	private boolean m_edit_enabled;
	/**
	 * WHERE text used by select, update and delete. The column-list constructor builds it with ?
	 * placeholders.
	 */
	private String m_where_clause;
	/**
	 * Arguments used with m_where_clause when no selection columns are set; select(String[]),
	 * select with a clause, selectRowid and copyTo replace them.
	 */
	private String[] m_selection_args;
	/**
	 * True after the last __select found a row.
	 */
	private boolean m_selection_done;
	/**
	 * Set by the constructors that take a WHERE clause or selection columns; select with a new
	 * clause and selectRowid throw while it is set.
	 */
	private boolean m_selection_fixed;
	/**
	 * When set, the placeholder values come from the bean's own current values for these columns,
	 * read at each select, update and delete, instead of from m_selection_args.
	 */
	private String[] m_selection_cols;
	private String m_order_by;
	/**
	 * Both m_colnames and m_metadata point into the cached TableMetaData rather than holding
	 * copies.
	 */
	private ArrayList m_colnames;
	private HashMap m_metadata;

	/**
	 * Maps lower-case declared type names to java.sql.Types codes for __getSQLType. A name not
	 * listed here, such as 'text', becomes CHAR.
	 */
	static HashMap SQLTYPES = new HashMap();  
	static {
		SQLTYPES.put ("bit", Types.BIT) ;
		SQLTYPES.put ("boolean", Types.BOOLEAN) ;
		SQLTYPES.put ("tinyint", Types.TINYINT) ;
		SQLTYPES.put ("smallint", Types.SMALLINT) ;
		SQLTYPES.put ("integer", Types.INTEGER) ;
		SQLTYPES.put ("long", Types.BIGINT) ;
		SQLTYPES.put ("real", Types.REAL) ;
		SQLTYPES.put ("float", Types.FLOAT) ;
		SQLTYPES.put ("double", Types.DOUBLE) ;
		SQLTYPES.put ("numeric", Types.NUMERIC) ;
		SQLTYPES.put ("decimal", Types.DECIMAL) ;
		SQLTYPES.put ("date", Types.DATE) ;
		SQLTYPES.put ("time", Types.TIME) ;
		SQLTYPES.put ("timestamp", Types.TIMESTAMP) ;
		SQLTYPES.put ("blob", Types.BLOB) ;
		SQLTYPES.put ("clob", Types.CLOB) ;
		SQLTYPES.put ("varchar", Types.VARCHAR) ;
		SQLTYPES.put ("lvarchar", Types.LONGVARCHAR) ;
		SQLTYPES.put ("longvarchar", Types.LONGVARCHAR) ;
		SQLTYPES.put ("char", Types.CHAR) ;
	} ;
	
	/**
	 * Loads or reuses the table metadata but selects nothing, so the value map starts empty.
	 */
	public SQLBean( Uri tab ) throws SQLException  
	{
		// defaults
		m_table = tab;
		m_edit_enabled = true;
		
		// load table metadata
		__loadTableMetadata ();
		if ( m_debug ) LogUtils.debug ( this, "init", "Created bean on table " + Constants.tableOf(m_table) );
	}
	
	/**
	 * Shares the metadata, column list and action maps with the source bean rather than copying
	 * them, so an action registered later on either bean applies to both. Values, views, labels,
	 * selection arguments and the fixed-selection flag are not carried over.
	 */
	public SQLBean( SQLBean bean ) 
	{
		m_table = bean.m_table;
		m_where_clause = bean.m_where_clause;
		m_selection_cols = bean.m_selection_cols ;
		m_order_by = bean.m_order_by ;
		m_colnames = bean.m_colnames;
		m_metadata = bean.m_metadata;
		m_edit_enabled = bean.m_edit_enabled;
		m_actions_before_update = bean.m_actions_before_update;
		m_actions_after_update = bean.m_actions_after_update;
		m_action_before_insert = bean.m_action_before_insert;
	}
	
	/**
	 * Fixes the WHERE clause. Its arguments come later, through select(String[]) or
	 * delete(String[]).
	 */
	public SQLBean( Uri table, String where_clause )  throws SQLException  
	{
		this ( table ) ;
		m_where_clause = where_clause ;
		m_selection_fixed = true ;
	}
	
	/**
	 * Builds the clause from the names: {code, lang} gives 'code = ? AND lang = ?'. At each
	 * select, update or delete, the arguments are then read from the bean's current values of
	 * these columns.
	 */
	public SQLBean( Uri table, String[] selection_cols ) throws SQLException  
	{
		this ( table ) ;
		StringBuilder where_clause = new StringBuilder() ;
		for ( String colname : selection_cols ) { 
		  if ( where_clause.length() > 0 ) where_clause.append(" AND " ) ;
		  where_clause.append ( colname + " = ?" ) ;
		}
		m_where_clause = where_clause.toString();
		m_selection_cols = selection_cols;
		m_selection_fixed = true ;
	}
	
	/**
	 * Copies the template and loads the row with that rowid. The copy starts without a fixed
	 * selection, so selectRowid is allowed, and it throws if no row has that rowid.
	 */
	public SQLBean( SQLBean template, int rowid ) throws SQLException 
	{
		this ( template ) ;
		selectRowid ( rowid ) ;
	}
	
	public String toString()
	{
		StringBuilder str = new StringBuilder();
		str.append("SQLBean #" + hashCode() + "{\n");
		str.append("table: " + m_table + "\n");
		str.append("where: " + m_where_clause + "\n");
		str.append("selection_args: " + (m_selection_args!=null?Arrays.asList(m_selection_args):"null") + "\n" );
		str.append("selection_cols: " + (m_selection_cols!=null?Arrays.asList(m_selection_cols):"null") + "\n" );
		str.append("colnames: " + m_colnames + "\n");
		str.append("values: " + super.toString() + "\n");
		str.append("}");
		return str.toString();
	}
	
	/**
	 * Must be called before creating any bean, since the constructor queries through this
	 * resolver.
	 */
	public static void init ( ContentResolver cr ) {
		m_cr = cr ;
	}
	
	public static boolean isReady() {
		return null != m_cr;
	}
	
	/**
	 * Empties both the metadata cache and the row-count cache. Beans already built keep references
	 * to their old metadata. The argument only names the caller in the log.
	 */
	public static void clearMetadataCache(String self) 
	{
		synchronized ( m_metainfo_cache ) { m_metainfo_cache.clear() ; }
    m_count_cache.clear() ;
		LogUtils.warn ( "SQLBean", "clearMetadataCache", "Reset metadata cache from " + self);
	}
  
  /**
   * Upper-cases the name so that lookups in parseConditionVariables ignore case.
   */
  public static void setVariable (String colname, String val) {
    m_variables_cache.put ( colname.toUpperCase(), val ) ;
  }
  
  
  /**
   * Replaces variable references in a WHERE text with escaped, single-quoted values from the
   * variables cache. Names not in the cache are left untouched. For example, with CODE set to A1,
   * 'code = $code' becomes code = 'A1', provided escaping leaves A1 unchanged.
   */
  public static String parseConditionVariables (String condition) {
    // Without any '$' or '#', the text, or null, is returned as given with no tokenising.
    if ( null != condition && ( -1 != condition.indexOf("$") || -1 != condition.indexOf("#") ) ) {
      StringBuilder c = new StringBuilder() ;
      // Splitting on whitespace, '=', arithmetic signs, brackets and comparison signs, with the
      // delimiters kept as tokens, lets the rebuilt text keep its spacing and operators.
      StringTokenizer st = new StringTokenizer (condition, " \t\n\r=+-/*()[]<>", true) ;
      while ( st.hasMoreTokens() ) {
        String t = st.nextToken() ;
        // A lone '$' has no name after it and is kept as it is.
        if ( t.startsWith("$") && t.length() > 1 ) {
          String var = t.substring(1).toUpperCase() ;
          if ( m_variables_cache.containsKey(var) ) t = "'" + SQLUtils.escape((String) m_variables_cache.get(var)) + "'" ;
        } else if ( t.startsWith("'#") ) {
          // For a token such as '#lang', including its quotes, the quotes are stripped and the '#'
          // dropped, giving LANG; the whole quoted token is then replaced.
          String var = t.replaceAll("'", "").substring(1).toUpperCase() ;
          if ( m_variables_cache.containsKey(var) ) t = "'" + SQLUtils.escape((String) m_variables_cache.get(var)) + "'" ;
        }
        c.append(t) ;
      }
      condition = c.toString() ;
      if ( m_debug ) LogUtils.debug ( "SQLBean", "parseConditionVariables", "cond=" + condition + " vars=" + m_variables_cache ) ;
    }
    return condition ;
  }
  
	/**
	 * Truncates a millisecond instant to local midnight of its day in the default time zone, so
	 * 14:30 on some day becomes 00:00:00.000 of that same day.
	 */
	public static final long date2Long(final long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new java.util.Date(date));
		return date2Long(cal);
	}

	/**
	 * Changes the Calendar that is passed in. AM_PM, HOUR and HOUR_OF_DAY are all cleared so that
	 * none of them is left to rebuild the hour.
	 */
	public static final long date2Long(final Calendar cal) {
		cal.clear(Calendar.AM_PM);
		cal.clear(Calendar.HOUR);
		cal.clear(Calendar.HOUR_OF_DAY);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);
		return cal.getTime().getTime();
	}

	public static final SimpleDateFormat getUserDateFormat()
	{
		return m_u_date_format ;
	}

	public static final SimpleDateFormat getUserTimeFormat()
	{
		return m_u_time_format ;
	}

	public static final SimpleDateFormat getUserDateTimeFormat()
	{
		return m_u_datetime_format ;
	}

	public static final SimpleDateFormat getSystemDateFormat()
	{
		return m_s_date_format ;
	}

	public static final SimpleDateFormat getSystemTimeFormat()
	{
		return m_u_time_format ;
	}

	public static final SimpleDateFormat getSystemDateTimeFormat()
	{
		return m_s_datetime_format ;
	}

	public static final LocaleDecimalFormat getNumberFormat()
	{
		return m_number_format ;
	}

	/**
	 * Only the four whole-number codes count, so NUMERIC and DECIMAL are excluded even when their
	 * scale is 0.
	 */
	public static final boolean isInteger ( int sqltype ) {
		switch ( sqltype ) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
				return true ;
			default:
				return false ;
		}
	}

	/**
	 * Covers both the whole-number and the fractional codes, but not BIT or BOOLEAN.
	 */
	public static final boolean isNumeric ( int sqltype ) {
		switch ( sqltype ) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				return true ;
			default:
				return false ;
		}
	}

	
	/**
	 * Sends untyped Map puts through the String overload, so bound views are refreshed; a key that
	 * is not a String fails the cast.
	 */
	public Object put ( Object colname, Object field ) {
    return put ( (String) colname, field ) ;
	}
	
	/**
	 * Stores the value first and then refreshes the bound TextView, if there is one. Returns the
	 * previous value, as Map.put does.
	 */
	public Object put ( String colname, Object field ) {
      Object ret = super.put ( colname, field ) ;
      if ( m_columns_views.containsKey(colname) ) __updateView ( colname, field) ;
      return ret ;
	}

  /**
   * Removes every key except the defaults, and blanks the bound view of each removed column.
   * Removing through the iterator keeps the loop clear of ConcurrentModificationException.
   */
  public void clear () {
		for ( Iterator<String> it = this.keySet().iterator() ; it.hasNext () ; ) {
      String k = it.next() ;
      if ( k.startsWith(DEFAULT_PREFIX) ) continue ; 
      it.remove () ;
      if ( m_columns_views.containsKey(k) ) __updateView ( k, null) ;
    }
  }
	
	/**
	 * Runs the comparison in both directions, so a column missing on either side is found. When
	 * both directions report something, the left-to-right result wins.
	 */
	public static String diff ( SQLBean l, SQLBean r ) {
		String d = l.diff( r ) ;
		String rd = r.diff( l ) ;
		return null != d ? d : rd ;
	}
	
	/**
	 * Walks this bean's columns in metadata order and returns the first one that is absent from
	 * the other table or whose metadata differs, or null. Columns found only in the other table
	 * are reported only by the reverse call.
	 */
	public String diff ( SQLBean other ) {
		for ( String colname : (ArrayList<String>) m_colnames ) {
			ColumnMetaData thcol = (ColumnMetaData) m_metadata.get(colname) ;
			ColumnMetaData ohcol = (ColumnMetaData) other.m_metadata.get(colname) ;
			if ( null == ohcol )
				return "column " + getTableName() + "." + colname + " not defined in table " + other.getTableName() ;
			String d = thcol.diff ( getTableName(), other.getTableName(), colname, ohcol ) ;
			if ( null != d ) return d ;
		}
		return null ;
	}
	
  /**
   * Copies the template's values for columns that also exist here, going through put so bound
   * views refresh. A template column with no value copies null.
   */
  public void paste ( SQLBean template ) {
    for ( String colname : template.getColumnNames() ) {
      System.err.println(" exists column " + colname + ":  " + existsColumn (colname) ) ;
      if ( existsColumn (colname) ) this.put ( colname, template.get(colname) ) ;
      else if ( m_debug ) LogUtils.debug ( this, "paste", "Column column " + colname + " from " 
        + template.getTableName() + " not in " + getTableName() ) ;
    }
  }
	
	/**
	 * Changes only the target URI; the metadata loaded for the earlier table stays in place.
	 */
	public void setUri(Uri table) {
		m_table = table;
	}
	
	public Uri getUri() {
		return m_table;
	}
	
	public String getOrderBy() {
		return m_order_by;
	}
	
	public ContentResolver getContentResolver() {
		return m_cr;
	}
	
	public void setActionBeforeInsert ( SQLAction op ) {
		m_action_before_insert = op ;
	}
	
	/**
	 * One action per column: setting another replaces the previous one, and the copy constructor
	 * shares this map.
	 */
	public void setActionBeforeColumnUpdate(String colname, SQLAction op) {
		m_actions_before_update.put ( colname, op ) ;
	}
	
	public void setActionAfterColumnUpdate(String colname, SQLAction op) {
		m_actions_after_update.put ( colname, op ) ;
	}
	
	/**
	 * Binds the view and shows the current value at once; later put, clear and update calls keep
	 * it refreshed.
	 */
	public void setColumnView ( String colname, TextView view ) {
		if ( m_debug ) LogUtils.debug ( this, "setColumnView", "colname=" + colname ) ;
		m_columns_views.put ( colname, view ) ;
    __updateView ( colname, get(colname) ) ;
	}	
	
	public TextView getColumnView ( String colname ) {
		return (TextView) m_columns_views.get ( colname ) ;
	}
	
	/**
	 * The flag also gates insert, update and delete, which throw SQLException while it is false.
	 * Every bound view is enabled or disabled to match.
	 */
	public void setEditable (boolean flag) {
		m_edit_enabled = flag;
		for ( Iterator it = m_columns_views.entrySet().iterator() ; it.hasNext(); ) {
			Map.Entry e = (Map.Entry) it.next();
			TextView tv = (TextView) e.getValue();
			
			tv.setEnabled(flag); 
			if ( m_debug ) LogUtils.debug ( this, "setEditable", "Column " + getTableName () +  "." + e.getKey() + " set to " + flag ) ;
		}
	}
	
	/**
	 * First marks every column read-only, then re-enables the listed ones. A listed name that is
	 * not a column throws after the reset, so the earlier changes stay in effect. The flags live
	 * in shared metadata, so this applies to all beans on the table.
	 */
	public void setEditableColumns(ArrayList editable_columns) throws SQLException
	{
		if ( m_debug ) LogUtils.debug ( this, "setEditableColumns", "columns=" + editable_columns ) ;
		for ( String colname : (ArrayList<String>) m_colnames ) setColumnEditable ( colname, false ) ;
		for ( String colname : (ArrayList<String>) editable_columns ) setColumnEditable ( colname, true ) ;
	}
	
	public boolean hasEditableColumns()
	{
		for ( String colname : (ArrayList<String>) m_colnames ) if ( isColumnEditable ( colname ) ) return true ;
		return false ;
	}
	
	/**
	 * Keeps metadata column order.
	 */
	public String[] getEditableColumns()
	{
		ArrayList cols = new ArrayList() ;
		for ( String colname : (ArrayList<String>) m_colnames ) if ( isColumnEditable ( colname ) ) cols.add ( colname ) ;
		return (String[])cols.toArray ( new String[cols.size()])  ;
	}
	
	/**
	 * Keeps metadata column order; excluded names that are not columns are simply ignored.
	 */
	public String[] getColumnsExcluding(String[] exclude_columns)
	{
		ArrayList cols = new ArrayList();
		List exclude_list = Arrays.asList(exclude_columns) ;
		for ( String colname : (ArrayList<String>) m_colnames ) if ( -1 == exclude_list.indexOf(colname) ) cols.add ( colname ) ;
		return (String[])cols.toArray ( new String[cols.size()])  ;
	}
	
	/**
	 * True when some editable column that is NOT NULL or marked required holds null. An empty
	 * string counts as filled, because isNull tests only for null.
	 */
	public boolean hasEmptyRequiredOrNonNullColumns()
	{
		for ( String colname : (ArrayList<String>) m_colnames ) {
			if ( !isColumnEditable ( colname ) ) continue ;
			if ( !isColumnNotNull( colname ) && !isColumnRequired ( colname ) ) continue ;
			if ( !isNull(colname) ) continue ;
			if ( m_debug )
				LogUtils.debug ( this, "hasEmptyRequiredOrNonNullColumns", "colummn " + colname + " isNotNull=" + isColumnNotNull( colname ) + " isNull=" + isNull(colname) + " value=" + get(colname) + " -> IS_REQURED" ) ;
			return true ;
		}
		return false ;
	}

	/**
	 * Reads each column's current value as a string; a missing value gives a null argument.
	 */
	public String[] getSelectionArgs(String[] columns) {
		String[] args = new String[columns.length];
		for ( int i = 0; i < columns.length; i++ )
			args[i] = getString( columns[i] ) ;
		return args;
	}
	
	/**
	 * Same as the static form, on this bean's table.
	 */
	public final Object executeSelect(String colname, String where, String[] where_args)
	throws SQLException
	{
		return executeSelect ( m_table, colname, where, where_args ) ;
	}
	
	/**
	 * Builds a temporary bean on the table and selects without throwing on a miss, which leaves
	 * its map empty, so the result is null. More than one matching row makes __select throw
	 * SQLException.
	 */
	public static final Object executeSelect(Uri table, String colname, String where, String[] where_args)
	throws SQLException
	{
		SQLBean tmp = new SQLBean (table) ;
		tmp.select(where, where_args, false) ;
		return tmp.get(colname) ;
	}
	
	public String getTableName() {
		return Constants.tableOf(m_table);
	}
	
	public boolean existsColumn(String colname)
	{
		return m_metadata.containsKey(colname) ;
	}
	
	public String[] getColumnNames() {
		return (String[]) m_colnames.toArray ( new String [m_colnames.size()]);
	}
	
	/**
	 * Takes the label set through setColumnLabel first, then the metadata label, then the column
	 * name itself.
	 */
	public String getColumnLabel(String colname) 
	{
		if ( m_columns_label.containsKey(colname) ) return (String) m_columns_label.get(colname) ;
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta && null != colmeta.m_collabel ) return colmeta.m_collabel ;
		else return colname;
	}
	
	public void setColumnLabel(String colname, String colabel)
	{
		m_columns_label.put ( colname, colabel ) ;
	}
	
	/**
	 * The metadata format may be null. For a column without metadata, the column name itself is
	 * returned.
	 */
	public String getColumnFormat(String colname) 
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta ) return colmeta.m_colformat ;
		else return colname;
	}
	
	/**
	 * Columns without metadata report case 1.
	 */
	public int getColumnCase(String colname) 
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta ) return colmeta.m_colcase ;
		else return 1;
	}
	
	/**
	 * Columns without metadata count as CHAR, so __select stores their values as strings.
	 */
	public int getColumnType(String colname) 
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta ) return colmeta.m_sqltype ;
		else return Types.CHAR;
	}
	
	/**
	 * Columns without metadata report a size of 100.
	 */
	public int getColumnSize(String colname) 
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta ) return colmeta.m_colsize ;
		else return 100 ;
	}
	
	public int getColumnScale(String colname) 
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta ) return colmeta.m_colscale ;
		else return 0 ;
	}
	
	public String getColumnTabDest(String colname) 
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta ) return colmeta.m_tabdest ;
		else return null ;
	}
	
	public String getColumnColDest(String colname) 
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta ) return colmeta.m_coldest ;
		else return null ;
	}
	
	public String getColumnAuxDest(String colname) 
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta ) return colmeta.m_auxdest ;
		else return null ;
	}

	/**
	 * Joins the metadata condition and the one added through addColumnQryCond with AND, and
	 * returns null when neither is set. For example, 'active = 1' and 'lang = $lang' give 'active
	 * = 1 AND lang = $lang'.
	 */
	public String getColumnQryCond(String colname) 
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null == colmeta ) return null ;
		if ( null == colmeta.m_qrycond1 && null == colmeta.m_qrycond2 ) return null ;
		StringBuilder qrycond = new StringBuilder() ;
		if ( null != colmeta.m_qrycond1 ) qrycond.append ( colmeta.m_qrycond1 ) ;
		if ( null != colmeta.m_qrycond2 ) {
			if ( qrycond.length() > 0 ) qrycond.append ( " AND " ) ;
			qrycond.append ( colmeta.m_qrycond2 ) ;
		}
		return qrycond.toString() ;
	}

	/**
	 * Replaces any condition added earlier and keeps the metadata one. It is stored in shared
	 * metadata, so every bean on the table sees it.
	 */
	public void addColumnQryCond(String colname, String qrycond) throws SQLException
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null == colmeta ) throw new SQLException ( "No metadata for column '" + colname + "'" ) ;
		colmeta.m_qrycond2 = qrycond ;
	}
  
	/**
	 * Turns a stored code into display text. When the referenced table, key column and description
	 * column are all set, the description comes from the local table; the code is returned
	 * unchanged if that table is missing locally or no row matches. Otherwise the code is looked
	 * up among the column's choices, using a probe SQLChoice built from the code and an empty
	 * label, and the matching choice's toString() is returned.
	 */
	public String getSoftReferenceDescription(String colname, String code)
	throws SQLException
	{
		String tabdest = getColumnTabDest ( colname ) ;
		String coldest = getColumnColDest ( colname ) ;
		String auxdest = getColumnAuxDest ( colname ) ;
		if ( null != tabdest && null != coldest && null != auxdest ) {
			if ( Constants.existsTable(m_cr, tabdest) ) {
				Object d = executeSelect(Constants.tableUri(tabdest), auxdest, coldest + " = ?", new String[]{code}) ;
				code = null != d ? String.valueOf(d) : code ;
			} else {
				LogUtils.warn ( this, "getDescriptionOf", "Softreference table '" + tabdest + "' not local -> " 
					+ auxdest + " not checked for value '" + code + "'" ) ;
			}
		} else {
			ArrayList choices = getColumnChoices ( colname ) ;
			if ( null != choices ) {
				int idx = choices.indexOf( new SQLChoice(code,"") ) ;
				if ( -1 != idx ) code = ((SQLChoice) choices.get(idx)).toString() ;
			}
		}
		return code ;
	}
	
	
	public boolean isColumnNotNull(String colname)
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta ) return colmeta.m_notnull ;
		else return false ;
	}	

	/**
	 * Columns unknown to the metadata are never reported as editable.
	 */
	public boolean isColumnEditable(String colname) {
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta ) return colmeta.m_editable ;
		else return false ;
	}
	
	
	public void setColumnEditable(String colname, boolean flag) throws SQLException
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta ) colmeta.m_editable = flag ;
		else throw new SQLException ( "No such column name '" + colname + "'" ) ;
	}
	
	public boolean isColumnRequired(String colname)
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta ) return colmeta.m_required ;
		else return false ;
	}	
	
	public void setColumnRequired(String colname, boolean flag) throws SQLException
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta ) colmeta.m_required = flag ;
		else throw new SQLException ( "No such column name '" + colname + "'" ) ;
	}
	
  /**
   * True only when the column's format equals NOENTRY, ignoring case.
   */
  public boolean isColumnNoEntry(String colname) {
    return "NOENTRY".equalsIgnoreCase(getColumnFormat(colname)) ; 
  }
  
	/**
	 * Reflects the multiple flag of the last choice row loaded for the column.
	 */
	public boolean isColumnMultiChoice(String colname)
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta ) return colmeta.m_multiple ;
		else return false ;
	}
	
	/**
	 * Returns the list held in the shared metadata, so a change to it affects every bean on the
	 * table; null means the column has no choices.
	 */
	public ArrayList getColumnChoices(String colname)
	{
		ColumnMetaData colmeta = (ColumnMetaData) m_metadata.get(colname) ;
		if ( null != colmeta ) return colmeta.m_choices ;
		else return null ;
	}
	
	/**
	 * Begin a explicit work unit
	 * Enables a batch update 
	 */
	public void beginWork()
	{
		// Goes to a fixed provider URI rather than to m_table, so the provider handles the
		// BEGINWORK call for all tables at once.
		m_cr.call(Uri.parse("content://talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"), "BEGINWORK", null, null) ;
	}
	
	/**
	 * Commit a explicit work unit
	 * Enables a batch update 
	 */
	public void commitWork()
	{
		m_cr.call(Uri.parse("content://talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"), "COMMITWORK", null, null) ;
	}
  
  /**
   * Rollback a explicit work unit
   * Enables a batch update 
   */
  public void rollbackWork()
  {
    m_cr.call(Uri.parse("content://talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"), "ROLLBACKWORK", null, null) ;
  }

	/**
	 * Performs an intermediate SELECT expression
	 */
	public int selectInt(String expr, String where, String[] where_args) {
		// The cast truncates toward zero, so 2.9 becomes 2.
		return (int) selectDouble(expr, where, where_args);
	}
	
	/**
	 * Performs an intermediate SELECT expression returning a double
	 */
	public double selectDouble(String expr, String where, String[] where_args) {
		// The result is 0 when the cursor returns no row.
		Cursor cs = getCursor(new String[]{expr}, where, where_args, null);
		double ret = 0d;
		if ( cs.moveToNext() ) {
			ret = cs.getDouble(0);
		}
		cs.close();
		return ret;
	}

	public Cursor getCursor( String where, String[] where_args, String order_by)
	{
		// Aliases rowid as _id, the column name that Android cursor adapters look for.
		return getCursor ( new String[]{ "rowid _id, *"}, where, where_args, order_by ) ;
	}
	
	/**
	 * Expands variables in the WHERE text before querying; the argument array is passed on as
	 * given.
	 */
	public Cursor getCursor(String[] columns, String where, String[] where_args, String order_by)
	{
    where = parseConditionVariables ( where ) ;
		return m_cr.query(m_table, columns, where, where_args, order_by);
	}
  
	/**
	 * Expands variables the same way, but the query runs only when the loader starts.
	 */
	public CursorLoader getCursorLoader(Context context, String[] columns, String where, String[] where_args, String order_by)
	{
    where = parseConditionVariables ( where ) ;
		return new CursorLoader ( context, m_table, columns, where, where_args, order_by);
	}

	
	/**
	 * Builds 'a = ? AND b = ?' from the column names, so the argument array must match them in
	 * order.
	 */
	public final int getRowCount(String[] columns, String[] where_args, boolean uses_cache)
	{
		StringBuilder where = new StringBuilder() ;
		for ( String colname : columns ) {
			if ( where.length() > 0 ) where.append ( " AND " ) ;
			where.append ( colname + " = ?" ) ;
		}
		return getRowCount(where.toString(), where_args, uses_cache) ;
	}
	
	/**
	 * The cache key is the table name, the WHERE text and the argument list, e.g. "items:code = ?=[A1]". Inserts and
	 * deletes do not invalidate it; only clearMetadataCache does.
	 */
	public final int getRowCount(String where, String[] where_args, boolean uses_cache)
	{
    String ckey = null ;
    if ( uses_cache ) {
      // A null argument array and an empty one give different keys, because the empty list is
      // written as '[]'.
      ckey = Constants.tableOf(m_table) + ":" + where + "=" + ( null != where_args ? Arrays.asList(where_args).toString() : "" ) ;
      Integer count = (Integer) m_count_cache.get(ckey) ;
      if ( null != count ) return count.intValue() ;
    }
    int count = selectInt ( "COUNT(*)", where, where_args) ;
    if ( uses_cache ) m_count_cache.put(ckey, count) ;
    return count ;
	}
	
	/**
	 * Counts the whole table with no WHERE clause and no cache.
	 */
	public int getRowCount()
	{
		Cursor cursor = m_cr.query( m_table, new String[]{"COUNT(*)"}, null, null, null);
		int count = 0;
		if ( cursor.moveToNext() ) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
  
  /**
   * Cached under the bare table name, so the count stays unchanged after inserts and deletes until
   * clearMetadataCache runs.
   */
  public int getCachedRowCount()
  {
    String ckey = Constants.tableOf(m_table) ;
    Integer count = (Integer) m_count_cache.get(ckey) ;
    if ( null != count ) return count.intValue() ;
    count = getRowCount() ;
    m_count_cache.put ( ckey, count ) ;
    return count.intValue() ;
  }
	
	/**
	 * Runs the before-insert action, writes every real column in the map, then reloads the row by
	 * the rowid taken from the returned URI, so values set by the database appear in the bean. The
	 * reload does not change m_where_clause, so a later update still targets the bean's own
	 * selection.
	 */
	public boolean insert() throws SQLException
	{
		boolean ret = false;
		if ( !m_edit_enabled ) throw new SQLException ( "Bean of " + getTableName() + " is not editable" ) ;
		if ( null != m_action_before_insert ) {
			if ( m_debug ) LogUtils.debug ( this, "__update", "Calling BEFORE INSERT action" ) ;
			m_action_before_insert.doAction(this) ;
		}
		ContentValues contentValues = __toContentValues();
		if ( m_debug ) LogUtils.debug ( this, "insert", "INSERT INTO " + Constants.tableOf(m_table) + " VALUES (" + contentValues +")" );
		Uri row_uri = m_cr.insert(m_table, contentValues);
		if ( null == row_uri ) throw new SQLException ( 
			"Content resolver failed: INSERT INTO " + Constants.tableOf(m_table) + " VALUES (" + contentValues +")" );
		// A returned URI ending in /42 gives rowid '42'.
		String rowid = row_uri.getLastPathSegment() ; 
		if ( m_debug ) LogUtils.debug ( this, "insert", "Parsing rowid from URI '" + row_uri + "' lastPathSegment='" + rowid + "'" ) ;
		// A reload that finds nothing clears the map, except the defaults, and makes insert return
		// false.
		ret = __select ( "rowid = ?", new String[]{ rowid }, false, true ) ;
		if ( !ret ) LogUtils.warn ( this, "insert", "Failed to select last row inserted" ) ;
		return ret ;
	}
	
	/**
	 * With selection columns, uses their current values; otherwise uses the last stored selection
	 * arguments.
	 */
	public int delete() throws SQLException
	{
		if ( null != m_selection_cols ) return delete ( m_where_clause, getSelectionArgs ( m_selection_cols) ) ;
	  else return delete ( m_where_clause, m_selection_args ) ;
	}
	
	public int delete( String[] where_args) throws SQLException
	{
		return delete ( m_where_clause, where_args ) ;
	}  
	
	/**
	 * The WHERE text is used as given, without variable expansion; returns the provider's count of
	 * deleted rows.
	 */
	public int delete( String where, String[] where_args) throws SQLException
	{
		if ( !m_edit_enabled ) throw new SQLException ( "Bean of " + getTableName() + " is not editable" ) ;
		return m_cr.delete(m_table, where, where_args);
	}
	
	/**
	 * Writes every real column currently in the map, not only the changed ones.
	 */
	public int update() 
	{
		return __update ( __toContentValues() ) ;
	}
	
	/**
	 * Re-runs the bean's own selection. With selection columns, a miss keeps the current values
	 * because nothing is cleared; otherwise a miss clears the map except the defaults.
	 */
	public boolean select(boolean throwNotFound)
	{
		return ( null != m_selection_cols ) ? 
			__select( m_where_clause, getSelectionArgs( m_selection_cols ), throwNotFound, false) :
			__select(m_where_clause, m_selection_args, throwNotFound, true);
	}
	
	public boolean select(String[] where_args)
	{
		return select ( where_args, false ) ;
	}
	
	/**
	 * Stores the arguments so that later update and delete calls reuse them.
	 */
	public boolean select(String[] where_args, boolean throwNotFound)
	{
		m_selection_args = where_args;
		return __select(m_where_clause, where_args, throwNotFound, true);
	}
	
	public boolean select( String where_clause, String[] where_args, boolean throwNotFound) throws SQLException
	{
		// Allowed only when no selection was fixed at construction. On success, the new clause and
		// arguments are also what update and delete use.
		if ( m_selection_fixed ) throw new SQLException ( 
			"Illegall override of initital selection '" + m_where_clause + "' with '" + where_clause + "'" ) ;
		
		m_where_clause = where_clause;
		m_selection_args = where_args;
		return __select(m_where_clause, m_selection_args, throwNotFound, true) ;
	}
	
	/**
	 * Set / overwrite internal selection condition using rowid
	 */
	public void selectRowid ( int rowid ) throws SQLException 
	{
		// A fixed selection cannot be replaced. Otherwise the clause becomes 'rowid = ?' and a
		// missing row throws the not-found SQLException.
		if ( m_selection_fixed ) throw new SQLException ( 
			"Illegal override of initital selection '" + m_where_clause + "' with 'rowid = ?'" ) ;
		m_where_clause = "rowid = ?" ;
		m_selection_args = new String[]{ String.valueOf(rowid) };
		__select(m_where_clause, m_selection_args, true, true) ;
	}

	/**
	 * Loads the single matching row into the map, converting each column by its metadata type.
	 * Small integers become Integer; fractional types become Double; BIGINT and the date and time
	 * types become Long milliseconds; binary types become byte[]; BIT and BOOLEAN become Boolean;
	 * everything else becomes a String. SneakyThrows lets the SQLException escape although the
	 * method does not declare it.
	 */
	@SneakyThrows
	private boolean __select( String where_clause, String[] where_args,
			boolean throwNotFound, boolean cleanIfNotFound )
	{
		Cursor cursor = m_cr.query(m_table, new String[]{"rowid, *"}, where_clause, where_args, null);
		int colcount = 0 ;
		// Reset before reading, so a miss leaves hasRowSelected false.
		m_selection_done = false ;
		if ( cursor.moveToNext() ) {
			m_selection_done = true ;
			String colname ;
			colcount = cursor.getColumnCount ();
			for ( int i=0; i<colcount; i++ ) {
				// Values go through put, so the bound view of each column read is refreshed.
				colname = cursor.getColumnName( i ) ;
				// A NULL cell is stored as a key with a null value, so isNull reports true and the
				// column is written back as NULL.
				if ( cursor.isNull( i ) ) {
					put ( colname, null ) ;
				} else { 
					switch ( getColumnType( colname ) ) {
						case Types.TINYINT:
						case Types.INTEGER:
						case Types.SMALLINT:
							put ( colname, cursor.getInt(i) ) ;
							break;
						case Types.DECIMAL:
						case Types.NUMERIC:
						case Types.FLOAT:
						case Types.REAL:
						case Types.DOUBLE:
							put ( colname, cursor.getDouble(i) ) ;
							break;
						case Types.BIGINT:
						case Types.TIME:
						case Types.DATE:
						case Types.TIMESTAMP:
							put ( colname, cursor.getLong(i) ) ;
							break;
						case Types.BLOB:
						case Types.BINARY:
						case Types.LONGVARBINARY:
						case Types.VARBINARY:
							put ( colname, cursor.getBlob(i) ) ;
							break;
						case Types.BIT:
						case Types.BOOLEAN:
							put ( colname, cursor.getInt(i) != 0 ) ;
							break;
						default:
							put ( colname, cursor.getString(i) ) ;
							break;
					}
				}
			}
			// The first row's values are already in the map when this throws.
			if ( cursor.moveToNext() ) {
				cursor.close();
				throw new SQLException ( "A subquery has returned more than on row:\n" 
					+"SELECT * FROM " + getTableName() + " WHERE " + where_clause 
					+ " = " + (null != where_args ? Arrays.asList(where_args) : "<null>" ) ) ;
			}
		} else if ( throwNotFound ) {
			cursor.close();
			throw new SQLException ( "Record not found for:\n" +"SELECT * FROM " + getTableName() + " WHERE " 
					+ where_clause + " = " + (null != where_args ? Arrays.asList(where_args) : "<null>" ), 
					SQL_NOTFOUND, 0 ) ;
		} else if ( cleanIfNotFound ) {
			// Only the non-throwing path clears the map; with throwNotFound set, the old values
			// stay.
			clear() ;
		}

		cursor.close() ;
		if ( m_debug ) LogUtils.debug ( this, "__select", "suceed=" + m_selection_done + " cols=" + colcount + " data=" + this );
		return m_selection_done;
	}
	
	public boolean hasRowSelected ()
	{
		return m_selection_done;
	}
	
	/**
	 * Only resets the flag; the values and the selection clause are kept.
	 */
	public void clearSelection () {
		m_selection_done = false;
	}
	
	/**
	 * Tells observers of the table URI that the data changed. Insert, update and delete in this
	 * class do not call it themselves.
	 */
	public void notifyChangesToObservers() {
		m_cr.notifyChange(m_table, null);
	}
  
  /**
   * Works whether rowid was stored as a number or as text, since getInt parses strings, but it
   * throws when no row is loaded.
   */
  public int getRowid()
  {
    return getInt("rowid") ;
  }
	
	/**
	 * Copies matching rows to destination table
	 * @param destination destination table
	 * @param where_args selection arguments
	 * @return int num of copied rows
	 */
	public int copyTo(Uri destination, String[] where_args) throws SQLException
	{
		// Replaces the stored selection arguments, which later select, update and delete calls
		// also use.
		m_selection_args = where_args;
		Cursor cs = m_cr.query(m_table, new String[]{"*"}, m_where_clause, m_selection_args, null); 
		if ( m_debug ) LogUtils.debug ( this, "copyTo",  "Coping "+cs.getCount()+" rows from "+getTableName()+" to "+Constants.tableOf(destination) ) ; 
		int numrows = 0 ;
		while (cs.moveToNext()) {
			ContentValues cv = new ContentValues() ;
			for (int i=0; i<cs.getColumnCount(); ++i) {
				// Every value is copied as a string, numbers included.
				cv.put (cs.getColumnName(i), cs.getString(i)) ;
			}
			// Rows copied before a failed insert remain in the destination table.
			if ( null == m_cr.insert(destination, cv) ) {
				cs.close();
				throw new SQLException ( "Failed: Copy from '" + Constants.tableOf(m_table) + "' INSERT INTO '" + Constants.tableOf(destination) + "'" ) ;
			}
			++numrows ;
		}
		cs.close();
		return numrows;
	}
  
  public SQLEditForm view (Activity context, String title )
    throws SQLException
  {
    // Shows every metadata column, editable or not.
    String[] cols = (String[]) m_colnames.toArray(new String[m_colnames.size()]) ;
    return view(context, title, cols) ;
  }
  
  public SQLEditForm view (Activity context, String title, String[] cols )
    throws SQLException
  {
    // A disabled form without OK/Cancel buttons, used for read-only display.
    return edit ( context, title, cols, null, false, false ) ;
  }
	
	public SQLEditForm edit(Activity context, String title) 
    throws SQLException 
  {
    // Shows only the editable columns, enabled according to the bean's edit flag.
    return edit ( context, title, getEditableColumns(), null, m_edit_enabled, true ) ;
	}
  
  public SQLEditForm edit(Activity context, String title, boolean ok_cancel_buttons) 
    throws SQLException 
  {
    return edit ( context, title, getEditableColumns(), null, m_edit_enabled, ok_cancel_buttons ) ;
  }
  
  public SQLEditForm edit (Activity context, String title, String[] cols, boolean ok_cancel_buttons )
    throws SQLException 
  {
    return edit ( context, title, cols, null, m_edit_enabled, ok_cancel_buttons ) ;
  }
  
  public SQLEditForm edit (Activity context, String title, String[] cols, boolean ok_cancel_buttons, boolean show_dialog)
    throws SQLException 
  {
    return edit ( context, title, cols, null, m_edit_enabled, ok_cancel_buttons, show_dialog ) ;
  }
  
  public SQLEditForm edit (Activity context, String title, String[] cols, 
    TextView[] views, boolean ok_cancel_buttons )
    throws SQLException
  {
    return edit ( context, title, cols, views, m_edit_enabled, ok_cancel_buttons ) ;
  }
  
  public SQLEditForm edit (Activity context, String title, String[] edit_columns, 
    TextView[] edit_views, boolean is_enabled, boolean ok_cancel_buttons )
    throws SQLException
  {
    return edit ( context, title, edit_columns, edit_views, is_enabled, ok_cancel_buttons, true ) ;
  }
	
  /**
   * Builds the form and shows its dialog only when show_dialog is set. The form is returned either
   * way, so callers can show it later.
   */
  public SQLEditForm edit (Activity context, String title, String[] edit_columns, 
    TextView[] edit_views, boolean is_enabled, boolean ok_cancel_buttons, boolean show_dialog )
    throws SQLException
  {
    SQLEditForm form = getEditForm ( context, title, edit_columns, edit_views, is_enabled, ok_cancel_buttons ) ;
		if ( show_dialog ) form.getDialog().show();
    return form ;
  }
	
	public SQLEditForm getEditForm (Activity context, String title, boolean ok_cancel_buttons) 
    throws SQLException 
  {
		return getEditForm ( context, title, getEditableColumns(), null, m_edit_enabled, ok_cancel_buttons ) ;
	}
  
  /**
   * Wraps the form in a ScrollView and makes it the dialog's content under the given title; the
   * dialog is not shown here.
   */
  public SQLEditForm getEditForm (Activity context, String title, String[] edit_columns, 
    TextView[] edit_views, boolean is_enabled, boolean ok_cancel_buttons )
    throws SQLException
  {
		SQLEditForm form = new SQLEditForm (context, this, edit_columns, edit_views, is_enabled, false ) ;
		AlertDialog dlg = form.buildDialog ( ok_cancel_buttons ) ;
		ScrollView scroller = new ScrollView ( context ) ;
		scroller.addView ( form ) ;
		dlg.setTitle( title );
		dlg.setView( scroller );
    return form ;
  }

	
	/**
	 * Get columns after a column
	 */
	public ArrayList getEditablesAfter ( String colname ) {
		String[] cols = getColumnNames() ;
		ArrayList ret = new ArrayList() ;
		int i = Arrays.asList(cols).indexOf(colname) ;
		if ( -1 != i ) while ( ++i < cols.length ) ret.add ( cols[i] ) ;
		if ( m_debug ) LogUtils.debug ( this, "getEditablesAfter", "Columns after " 
			+ getTableName() + "." + colname + " are " + ret + " from " + Arrays.asList(cols) ) ;
		return ret ;
	}

	
	public void beforeCommit()
	{
	}

	public void afterCommit() throws SQLException
	{
	}
	
	/**
	 * Puts the value into the map and writes only this column, so only the actions registered for
	 * this column run.
	 */
	public int updateLong(String colname, long value)
	{
		put ( colname, value ) ;
		ContentValues cols = new ContentValues() ;
		cols.put ( colname, value ) ; 
		return __update ( cols ) ;
	}

	public int updateInt(String colname, int value)
	{
		put ( colname, value ) ;
		ContentValues cols = new ContentValues() ;
		cols.put ( colname, value ) ; 
		return __update ( cols ) ;
	}

	public int updateDouble(String colname, double value)
	{
		put ( colname, value ) ;
		ContentValues cols = new ContentValues() ;
		cols.put ( colname, value ) ; 
		return __update ( cols ) ;
	}

	/**
	 * A null value writes SQL NULL for the column.
	 */
	public int updateString(String colname, String value)
	{
		put ( colname, value ) ;
		ContentValues cols = new ContentValues() ;
		cols.put ( colname, value ) ; 
		return __update ( cols ) ;
	}
	
	/**
	 * Sends each listed column's current value as text, or NULL when it has none.
	 */
	public int updateColumns(String[] colnames)
	{
		ContentValues cols = new ContentValues() ;
		for ( int i=0; i<colnames.length; i++ ) { 
			String value = getString( colnames[i] ) ;
			if ( null != value ) {
				cols.put ( colnames[i], value ) ;
			} else {
				cols.putNull ( colnames[i] ) ;
			}
		}
		return __update ( cols ) ;
	}
	
	/**
	 * Checks the edit flag, runs the before-update actions for columns in the values, and updates
	 * the rows matching the bean's selection. It then throws if no row changed, runs the
	 * after-update actions, and refreshes the bound views of the written columns. Actions run in
	 * HashMap order, not column order.
	 */
	@SneakyThrows
	private final int __update(ContentValues values) 
	{
		if ( !m_edit_enabled ) throw new SQLException ( "Bean of " + getTableName() + " is not editable" ) ;
		
		for ( Iterator it = m_actions_before_update.keySet().iterator(); it.hasNext(); )
		{
			String colname = (String) it.next() ;
			if ( values.containsKey(colname) ) {
				SQLAction op = (SQLAction) m_actions_before_update.get(colname) ;
				if ( m_debug ) LogUtils.debug ( this, "__update", "Calling BEFORE UPDATE action on column '" + colname + "'" ) ;
				op.doAction ( this ) ;
			}
		}
		
		// Selection-column values are read after the before actions run. If a key column is put
		// just before updating, the WHERE clause therefore matches the new value, not the stored
		// one.
		String[] where_args = null != m_selection_cols ? getSelectionArgs ( m_selection_cols ) : m_selection_args ;  
		int num = m_cr.update ( m_table, values, m_where_clause, where_args);
		// Zero affected rows is treated as a failure, so an update on a missing row throws instead
		// of passing silently.
		if ( 0 == num ) throw new SQLException ( "Update returned " + num + " row(s)\n"
			+ "UPDATE " + getTableName() + " SET (" + values + ") WHERE " + m_where_clause 
			+ " / " + (null!=where_args?Arrays.asList(where_args):null) ) ;
		
		if ( m_debug ) LogUtils.debug ( this, "__update", "Update returned " + num 
        + " row(s) actions=" + m_actions_after_update.keySet() + " values=" + values ) ;
			
		for ( Iterator it = m_actions_after_update.keySet().iterator(); it.hasNext(); )
		{
			String colname = (String) it.next() ;
			if ( values.containsKey(colname) ) {
				SQLAction op = (SQLAction) m_actions_after_update.get(colname) ;
				if ( m_debug ) LogUtils.debug ( this, "__update", "Calling AFTER UPDATE action on column '" + colname + "'" ) ;
				op.doAction ( this ) ;
			}
		}
		
		for ( Iterator it = m_columns_views.keySet().iterator(); it.hasNext(); ) {
			String colname = (String) it.next() ;
			if ( values.containsKey ( colname ) ) __updateView ( colname, get(colname) ) ;
		}
		
		return num;
	}
  
  /**
   * With a value and a description column set, starts a background lookup; otherwise shows the
   * formatted user value. A null value blanks the view.
   */
  private void __updateView ( String colname, Object field) {
    TextView view = (TextView) m_columns_views.get(colname);
    if ( m_debug ) LogUtils.debug ( this, "__updateView", "Set view column " + getTableName() +  "." + colname + " = " + "[" + field + "]" + " view=" + view ) ;
    if ( null != field ) {
      String tabdest = getColumnTabDest(colname), coldest = getColumnColDest(colname), 
      auxdest = getColumnAuxDest(colname) ;
      // Only the description column is tested here, but the lookup also uses the referenced table
      // and its key column.
      if ( null != auxdest ) {
        if ( m_debug ) LogUtils.debug ( this, "__updateView", "Performing async check to " 
          + tabdest + "." + coldest + " auxdest=" + auxdest ) ;
        // Runs on the shared thread pool, so several lookups can overlap and finish in any order.
        new AsyncSetText(this, view, field, colname).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        String txt = getColumnUserValue ( colname ) ;
        view.setText ( null != txt ? String.valueOf(txt) : "[" + field + "]" ) ;
      }
    } else {
      // Posted to the view's message queue rather than set directly, so the text is cleared later
      // on the UI thread.
      view.post(new RunnableSetText(view)) ;
    }
  }
	
	/**
	 * Looks up the description for a referenced key away from the UI thread. It shows a loading
	 * text, queries the local table when it exists or sends SQL through the REMOTE_SQL URI
	 * otherwise, then shows the result or '[value]'. The view is held weakly so a discarded view
	 * can be collected.
	 */
	static class AsyncSetText extends AsyncTask<Void, Void, String> {
		WeakReference m_text;
    SQLBean m_bean ;
    Object m_value ;
    String m_colname ;
		
		public AsyncSetText ( SQLBean sb, TextView view, Object field, String colname ) {
			m_text = new WeakReference ( view ) ;
      m_bean = sb ;
      m_value = field ;
      m_colname = colname ;
		}
		
		@Override
		protected void onPreExecute() {
			TextView view = (TextView) m_text.get();
			if ( view != null ) view.setText("Loading " + m_bean.getColumnLabel(m_colname) + " ...");
		}

		@Override
		protected String doInBackground(Void... params) {
			String txt = null ;
			try {
				String tabdest = m_bean.getColumnTabDest(m_colname), coldest = m_bean.getColumnColDest(m_colname), 
					auxdest = m_bean.getColumnAuxDest(m_colname) ;
				// Decides between the local lookup and the remote SQL call for this one value.
				boolean is_local = Constants.existsTable(m_bean.getContentResolver(), tabdest) ;
				if ( is_local ) {
					Object o = SQLBean.executeSelect( Constants.tableUri(tabdest), auxdest, coldest + " = ?", 
						new String [] { String.valueOf(m_value) } ) ;
					txt = null != o ? String.valueOf(o) : null ;
				} else {
					// The key is escaped and quoted into the SQL text because this query takes no
					// argument array. For example, key 7 in table cities, with key column id and
					// description name, gives SELECT name FROM cities WHERE id = '7', provided
					// escaping leaves 7 unchanged.
					String cmdsql = "SELECT " + auxdest + " FROM " + tabdest 
						+ " WHERE " + coldest + " = '" + SQLUtils.escape(String.valueOf(m_value)) + "'" ;
					// The string 'cache' is passed in the sort-order position, and a null cursor
					// simply leaves the text null.
					Cursor cursor = m_bean.getContentResolver().query(Constants.REMOTE_SQL, null, cmdsql, null, "cache" ) ;
					if ( null != cursor ) {
						if ( cursor.moveToNext() ) {
							txt = cursor.getString ( cursor.getColumnIndexOrThrow(auxdest) ) ;
						}
						cursor.close () ;
					}
				}
				if ( m_debug ) LogUtils.debug ( this, "__updateView", (is_local?"Local":"Remote") + " sql call for SELECT [" 
					+ tabdest + "." + coldest + "=" + m_value + "] returned " + txt ) ;
			} catch ( Exception e ) {
				// An exception's message becomes the text shown in the view.
				txt = null != e.getMessage() ? e.getMessage() : e.toString() ;
			}
			return txt ;
		}	
		
		@Override
		protected void onPostExecute(String result) {
			TextView view = (TextView) m_text.get();
            if (view != null) view.setText(null != result ? String.valueOf(result) : "[" + m_value + "]");
			// Dropping both references lets the bean and the view be collected even if the task
			// object stays reachable.
			m_text = null ;
			m_bean = null ;
		}
	}  
  
  /**
   * Clears the text of a weakly held view, and does nothing if the view has been collected.
   */
  static class RunnableSetText implements Runnable {
    WeakReference m_text;  
    public RunnableSetText ( TextView view ) {
      m_text = new WeakReference ( view ) ;
    }
    public void run() {
      TextView view = (TextView) m_text.get();
			if ( view != null ) view.setText ( "" ) ;
    }
  }
	
	/**
	 * Sets a #default:<colname> value
	 */
	public void setDefault ( String colname, String defaultVal ) {
		// Stored in the value map under the prefix, so it survives clear and is left out when
		// insert and update() build their values.
		put ( DEFAULT_PREFIX + colname, defaultVal ) ;
	}

	/**
	 * Gets a #default:<colname> value
	 */
	public String getDefault ( String colname ) {
		Object r = get ( DEFAULT_PREFIX + colname ) ;
		return null != r ? String.valueOf(r) : null;
	}
	
  /**
   * Sets a #attribute:<colname> value
   */
  public void setAttribute ( String colname, String val ) {
    // Attribute keys are left out when building values to write, but clear removes them.
    put ( ATTRIBUTE_PREFIX + colname, val ) ;
  }

  /**
   * Gets a #attribute:<colname> value
   */
  public String getAttribute ( String colname ) {
    Object r = get ( ATTRIBUTE_PREFIX + colname ) ;
    return null != r ? String.valueOf(r) : null;
  }
  
	/**
	 * Keeps the key with a null value, so the column is written as NULL. setDate, setTimestamp and
	 * setBytes with null instead remove the key, leaving the column out of the next write.
	 */
	public void setNull ( String col ) { 
		put(col, null);
	}

	public void setBoolean(String col, boolean val) { 
		put ( col, val ) ;
	}

	public void setInt(String col, int val) { 
		put ( col, val ) ;
	}

	public void setLong(String col, long val) { 
		put ( col, val);
	}

	public void setFloat( String col, float val) { 
		put ( col, val) ;
	}

	public void setDouble( String col, double val) { 
		put ( col, val ) ;
	}

	public void setString( String col, String val ) { 
		put ( col, val ) ;
	}

	/**
	 * Stores the local-midnight milliseconds of the date; null removes the key.
	 */
	public void setDate(String col, Date val) {	
		if ( null != val ) put(col, date2Long(val.getTime())) ;
		else remove(col) ;
	}

	/**
	 * Stores the full millisecond value, with no truncation to midnight.
	 */
	public void setTimestamp(String col, Timestamp val) { 
		if ( null != val ) put(col, val.getTime()) ;
		else remove(col) ;
	}

	public void setBytes(String col, byte[] val) { 
		if ( null != val ) put(col, val);
		else remove(col) ;
	}

	public boolean isNull(String col) { 
		return get(col) == null; 
	}

	/**
	 * A value that is only whitespace counts as empty, unlike with isNull.
	 */
	public boolean isEmpty(String col) { 
		return get(col) == null || get(col).toString().trim().length() == 0; 
	}
  
	public String getString(String col) {
		Object r = get(col); 
    return null != r ? String.valueOf(r) : null ;
	}
	
	/**
	 * Numbers are true when non-zero. Any other value goes through Boolean.valueOf, so only 'true'
	 * in any case gives true, and a missing value gives false.
	 */
	public boolean getBoolean(String col) {
		Object r = get(col);
		return r instanceof Boolean ? ((Boolean)r).booleanValue() :
		   r instanceof Number ? ((Number)r).doubleValue() != 0 :
			 Boolean.valueOf(String.valueOf(r)).booleanValue() ;
	}

	/**
	 * Number values are truncated, so 3.7 gives 3. A missing value throws NumberFormatException,
	 * because it is parsed as the text 'null'.
	 */
	public int getInt(String col) {
		Object r = get(col);
		return r instanceof Number ? ((Number)r).intValue() :
			Integer.parseInt(String.valueOf(r)) ;
	}

	/**
	 * Narrowing can wrap, so a stored 40000 comes back as -25536.
	 */
	public short getShort(String col) {
		Object r = get(col);
		return r instanceof Number ? ((Number)r).shortValue() :
			Short.parseShort(String.valueOf(r)) ;
	}

	public long getLong(String col) { 
		Object r = get(col);
		return r instanceof Number ? ((Number)r).longValue() :
			Long.parseLong(String.valueOf(r)) ;
	}

	public float getFloat(String col) { 
		Object r = get(col);
		return r instanceof Number ? ((Number)r).floatValue() :
			Float.parseFloat(String.valueOf(r)) ;
	}

	public double getDouble(String col) { 
		Object r = get(col);
		return r instanceof Number ? ((Number)r).doubleValue() :
			Double.parseDouble(String.valueOf(r)) ;
	}

	/**
	 * Goes through getLong, so a missing value throws.
	 */
	public Date getDate(String col) { 
		return new Date(getLong(col)); 
	}

	public Timestamp getTimestamp(String col) { 
		return new Timestamp(getLong(col)); 
	}

	public byte[] getBytes(String col) { 
		return (byte[]) get(col); 
	}
	
	/**
	 * Formats the value for display according to the column type. Whole numbers print as digits;
	 * fractional types use exactly the column scale in decimals; booleans print as true or false;
	 * dates, times and timestamps use the user formats. A null value gives an empty string, and
	 * TINYINT falls through to the plain string.
	 */
	public String getColumnUserValue(String colname) {
		String v;
		if ( isNull(colname) ) {
			v = "" ;
		} else {
			switch (getColumnType(colname)) {
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.BIGINT:
					v = String.valueOf(getLong(colname)) ;
					break;
				case Types.DECIMAL:
				case Types.NUMERIC:
				case Types.FLOAT:
				case Types.DOUBLE:
				case Types.REAL:
					// A DECIMAL(10,3) value uses 3 decimals, while a DOUBLE with no declared scale
					// uses 2.
					int decs = getColumnScale(colname) ; 
					if ( 0 == decs ) decs = NUMBER_SCALE_DIGITS ;
					v = getNumberFormat().format(getDouble(colname), decs, decs) ;
					break;
				case Types.BIT:
				case Types.BOOLEAN:
					v = String.valueOf(getBoolean(colname)) ;
					break;
				case Types.DATE:
					v = getUserDateFormat().format ( new java.util.Date(getLong(colname)) ) ;
					break;
				case Types.TIME:
					v = getUserTimeFormat().format ( new java.util.Date(getLong(colname)) ) ;
					break;
				case Types.TIMESTAMP:
					v = getUserDateTimeFormat().format ( new java.util.Date(getLong(colname)) ) ;
					break;
				default:
					v = getString(colname);
			}
		}
		return v;
	}
  
  /**
   * Applies the same per-type formatting to a cursor cell, without a separate check for NULL.
   */
  public static String getColumnUserValue ( SQLBean b, String colname, Cursor r ) {
    int idx = r.getColumnIndexOrThrow(colname) ; 
    String v = null ;
    switch (b.getColumnType(colname)) {
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.BIGINT:
        v = String.valueOf(r.getLong(idx));
        break;
      case Types.DECIMAL:
      case Types.NUMERIC:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
        int decs = b.getColumnScale(colname) ; 
        if ( 0 == decs ) decs = NUMBER_SCALE_DIGITS ;
        v = getNumberFormat().format(r.getDouble(idx), decs, decs);
        break;
      case Types.BIT:
      case Types.BOOLEAN:
        v = String.valueOf(r.getInt(idx) != 0);
        break;
      case Types.DATE:
        v = getUserDateFormat().format ( new java.util.Date(r.getLong(idx)) ) ;
        break;
      case Types.TIME:
        v = getUserTimeFormat().format ( new java.util.Date(r.getLong(idx)) ) ;
        break;
      case Types.TIMESTAMP:
        v = getUserDateTimeFormat().format ( new java.util.Date(r.getLong(idx)) ) ;
        break;
      default:
        v = r.getString(idx);
    }
    return v ;
  }

	public void setColumnMetaDataColumnLink ( String colname, String tabdest, String coldest ) 
	{
	}
	
	public void setColumnMetaDataColumHeader ( String colname, int colcase ) 
	{
	}
	
	
	/**
	 * Builds TableMetaData while holding the cache lock, so two beans created at the same moment
	 * on a new table load it only once. The bean then points at the shared maps; this needs init
	 * to have set the ContentResolver.
	 */
	private final void __loadTableMetadata() throws SQLException
	{
		String tabname = getTableName();
    TableMetaData tabmeta ;
    synchronized ( m_metainfo_cache ) {
      tabmeta = (TableMetaData) m_metainfo_cache.get ( tabname ) ;
      if ( null == tabmeta ) {
        tabmeta = new TableMetaData ( tabname ) ;
        m_metainfo_cache.put ( tabname, tabmeta ) ;
      }
    }
    m_metadata = tabmeta.m_metadata ;
    m_colnames = tabmeta.m_colnames ;
    m_order_by = tabmeta.m_order_by ;
  }
	
	private static final int __getSQLType ( String coltype )
	{
		int type = 0 ;
		// Drops the parenthesised part, so 'VARCHAR(40)' looks up 'varchar'.
		int parop = coltype.indexOf('(');
		if ( -1 != parop ) coltype = coltype.substring(0, parop) ;
		coltype = coltype.toLowerCase() ;
		Integer tp = (Integer)SQLTYPES.get(coltype) ;
		if ( tp != null ) type = tp.intValue() ;
		else {
			LogUtils.warn ( "SQLBean", "__getSQLType", "Unknown sqltype '" + coltype + "' returning CHAR" ) ;
			type = Types.CHAR ;
		}
		return type ;
	}
	
	/**
	 * Takes the number before the comma or the closing parenthesis: DECIMAL(12,2) gives 12 and
	 * VARCHAR(40) gives 40. Without parentheses it falls back to a width per type, such as 11 for
	 * INTEGER, 10 for DATE, 19 for TIMESTAMP and 255 for anything else.
	 */
	private static final int __getSQLSize( String coltype )
	{
		int size = 0 ;
		int parop = coltype.indexOf("(") ;
		int parcl = coltype.indexOf(")") ;
		// Both indexes are -1 without parentheses, so the test fails and the fallback widths
		// apply.
		if ( parcl > parop ) {
			int colon = coltype.indexOf(",") ;
			size = Integer.parseInt(coltype.substring ( parop+1, (-1 != colon ? colon : parcl) )) ; 
		} else {
			switch ( __getSQLType(coltype) ) {
				case Types.SMALLINT: size = 6; break; // -32768
				case Types.INTEGER: size = 11; break; // -2147483648
				case Types.FLOAT: size = 14; break;
				case Types.DOUBLE: size = 16; break;
				case Types.BIGINT: size = 12; break;
				case Types.DATE: size =  "dd-mm-yyyy".length(); break; 
				case Types.TIMESTAMP: size = "dd-mm-yyyy HH:mm:ss".length(); break; 
        default: size = 255;
			}
		}
		return size ;
	}
	
	/**
	 * The number after the comma, or 0 if there is no comma:
	 * "DECIMAL(12,2)" gives 2 and "VARCHAR(40)" gives 0. Without parentheses it is 0.
	 */
	private static final int __getSQLScale ( String coltype )
	{
		int size = 0 ;
		int parop = coltype.indexOf("(") ;
		int parcl = coltype.indexOf(")") ;
		int colon = coltype.indexOf(",") ;
		// The test already requires a comma, so the number always starts just after it.
		if ( parcl > parop && -1 != colon ) {
			size = Integer.parseInt(coltype.substring ( 
				(-1 != colon ? colon : parop) + 1, 
				parcl)) ; 
		}
		return size ;
	}
	
	
	
	/**
	 * Skips default and attribute keys, the rowid loaded by __select, and any key that is not a
	 * metadata column, logging a warning for the last. byte[] stays binary, Boolean becomes 1 or
	 * 0, and null becomes SQL NULL.
	 */
	private final ContentValues __toContentValues() 
	{
		ContentValues values = new ContentValues();
		for ( Iterator it = keySet().iterator(); it.hasNext(); ) {
			String colname = (String) it.next();
			if ( colname.startsWith(DEFAULT_PREFIX) || colname.startsWith(ATTRIBUTE_PREFIX) || colname.equals("rowid") ) continue ; 
			if ( !existsColumn ( colname ) ) {
				LogUtils.warn ( this, "__toContentValues", "Column [" + colname + "] does not exist in table [" + m_table + "], not added to ContentValues" ) ;
				continue;
			}
			Object data = get(colname);
			if ( null != data ) {
				if ( data instanceof byte[] ) {	    
					values.put( colname, (byte[]) data ) ;
				} else if ( data instanceof Boolean ) {
					values.put( colname, ((Boolean) data).booleanValue() ? 1 : 0 ) ;
				} else {
		    		// Everything else is sent as text. For example, a Long date becomes
		    		// its digits.
		    		values.put( colname, String.valueOf(data) ) ;
				}
			} else {
				values.putNull ( colname ) ;
			}
		}
		return values ;
	}
	
	
	
	/**
	 * Replaces only the two exact spellings, so a marker written as '<Br/>' is kept as it is.
	 */
	private static final String __stripBR(String str)
	{
		return null != str ? str.replace ( "<BR/>", " " ).replace ( "<br/>", " " ) : null ;
	}
}
