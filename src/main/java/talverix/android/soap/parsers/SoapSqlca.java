/*
 * Holds what is known about one named SOAP result: its response headers, its result set with row
 * links and edit permissions, server information for each table, and loose extended values.
 * parseHeaders fills the type, code, formats, date and the insert, delete and update flags granted
 * by the headers. putObject registers a TableInfo for each table name, and setResultSet then ties
 * the result set to this object. For rawsql results setResultSet replaces the flags from the
 * matching TableInfo; for other types it turns the rowid column into a row-selection link. So the
 * headers, the database product and the tables must all be set before setResultSet is called, and
 * a stored SQLException is thrown by getResultSet in place of the result set.
 */
package talverix.android.soap.parsers;

import talverix.android.font.LocaleDecimalFormat;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.soap.SoapRequest;
import talverix.android.soap.parsers.objects.TableInfo;
import talverix.android.soap.parsers.objects.definition.ObjectDefinition;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A class that stores SOAP specific information about a result.
 */
public class SoapSqlca 
{
	/*
	 * Declare variables
	 */

	private String	schema;

	private String	catalog;

	private String	user;

	private String	password;

	private String	databaseProduct;

	private int	fetchSize;

	/**
	 * Stays -1 when the rows header is absent; setRowCount can overwrite it later.
	 */
	private int	rowCount;

	private int	columnCount;

	private long	timestamp;

	private int	flags;

	private SoapRequest connection;

	private ExtendedResultSet resultSet;
	/**
	 * When non-null, getResultSet throws this even if a result set was also stored.
	 */
	private SQLException error;
	
	/**
	 * Maps table name to TableInfo and is filled by putObject. For a name not registered here,
	 * every permission, key and column lookup below gives false or null.
	 */
	private HashMap objectsByName = new HashMap();
	
	private String head;
	
	private String response;
	
	private String requestName;
	
	private String rowidName;
	
	/**
	 * Created lazily by the first setValue, so getValues returns null until a value has been
	 * stored.
	 */
	private HashMap values;

    private String type;
    private Date date;
    private String host;
	private String dbms;
	private String code;
	private boolean groups;
	private String content;
	private ObjectDefinition resultMeta;

	private String numberFormat;
	private LocaleDecimalFormat numberFormatter;
	private String dateFormat;
	private String timeFormat;
	private String timestampFormat;

	private String namespace;
	/**
	 * Set only by setResultSet for rawsql results whose rowid column maps to a table; while it is
	 * null, getKeyColumns falls back to the rowid column.
	 */
	private String[] keyColumns;
	private String name;

	private boolean authInsert;
	private boolean authDelete;
	private boolean authUpdate;
	private boolean closed;

	/*
	 * Constructor
	 */	
	public SoapSqlca(SoapRequest connection, String resultsetName )
	{
		super();
		this.connection = connection;
		this.name = resultsetName;
	}	
	
	/**
	 * Returns the connection used for this recordset
	 */
	public SoapRequest getConnection()
	{
		return this.connection;
	}	
	
	/**
	 * Returns the resultset's name
	 */
	public String getName()
	{
		return this.name;
	}	
	
	/**
	 * Register an object availability
	 */
	public void putObject( String name, TableInfo tableInfo )
	{
		this.objectsByName.put( name, tableInfo );
	}
	
	/**
	 * associates a new ResultSet object to the sqlca
	 */
	
	public void setResultSet( ExtendedResultSet resultSet ) throws SQLException
	{
		// The result set is stored and given this object as its parser before any rowid handling,
		// so both hold even when no rowid column exists.
		this.resultSet = resultSet;
		this.resultSet.setParser( this );
		if( "rawsql".equals( this.type ))
		{
			// The header flags from parseHeaders are replaced only when the rowid column maps to a
			// non-null table name; otherwise they stay as they were.
			if( this.resultSet.hasColumn("rowid") )
			{
				ColumnMetadata meta = resultSet.getMetaInfo();
				int rowidColumn = this.resultSet.findColumn("rowid");
				String tableName = meta.getTableName( rowidColumn);			
				if( tableName != null )
				{
					// Insert comes from the TableInfo's isEnabled, delete from isVisible and
					// update from isEditable. A table that was never passed to putObject gives
					// false for all three and null key columns.
					this.authInsert = canInsert( tableName );
					this.authDelete = canDelete( tableName );
					this.authUpdate = canUpdate( tableName );
					this.keyColumns = getPrimaryKeys( tableName );
					
					LogUtils2.logDebug( this,"setResultSet","Object "+this.code+": "+tableName+".rowid present, setting permissions to I="+this.authInsert+ 
					" D="+this.authDelete+" U="+this.authUpdate );

					// Restricts transactions on the metadata to the table that owns the rowid
					// column.
					meta.enableTransactionsOnlyForTable( tableName );
				}
			}
			
		}
		else if( this.resultSet.hasColumn("rowid") )
		{
			int  rowidColumn = this.resultSet.findColumn("rowid");
			ColumnMetadata meta = resultSet.getMetaInfo();
			String tableName = meta.getTableName( rowidColumn );			
			
			// Clears the flag on the rowid column; the log below reports this as making the column
			// visible.
			if( meta.isFlagged( rowidColumn ) )
				meta.setFlagged( rowidColumn, false );	
			meta.setExtraText( rowidColumn, this.getCode() );
			// Builds the selection condition. For table orders this gives "orders.rowid = #rowid",
			// or "orders.oid = #rowid" on postgres; with no table name the result code is used in
			// place of the table.
			meta.setExtraTextC( rowidColumn, (( tableName != null ) ? tableName: this.getCode() ) + "."+getRowidColumn()+" = #rowid" );			
			
			LogUtils2.logDebug( this,"setResultSet","Object "+this.code+": "+tableName+".rowid present - making visible and addded hyperlink call to select row" );
		}
		else
		{
			LogUtils2.logDebug( this,"setResultSet","Object "+this.code+": rowid not present" );
		}
	}

	public boolean canInsert(String tableName) 
	{
		return this.objectsByName.containsKey( tableName )?( (TableInfo)this.objectsByName.get( tableName )).isEnabled():false;
	}
	
	public boolean canDelete(String tableName) 
	{
		return this.objectsByName.containsKey( tableName )?((TableInfo)this.objectsByName.get( tableName )).isVisible():false;
	}
	
	public boolean canUpdate(String tableName )					
	{
		return this.objectsByName.containsKey( tableName )?((TableInfo)this.objectsByName.get( tableName )).isEditable():false;
	}	
	/**
	 * Gets the associated ResultSet if any; throws the stored error if one was set
	 */
	
	public ExtendedResultSet getResultSet() throws SQLException
	{
		// The error is checked first, so a stored error always hides the result set.
		if( this.error != null )
			throw this.error;
		
		return this.resultSet;
	}
	
	/**
	 * gets the response content
	 */
	
	public String getContent()
	{
		return this.content;
	}
    
    /**
     * Returns value of a field in extended parameters
     */
    
    public Object getValue( String parameter )
    {
        // Returns null both when no value was ever stored and when the key is absent.
        return this.values != null ? this.values.get( parameter):null;
    }
    
    public String getValueString( String parameter )
    {
        Object value = getValue( parameter );
        
        return value != null ? value.toString() : null;
    }
    
    public void setValue( String parameter, Object value )
    {
        if( this.values == null )
            this.values = new HashMap();
        this.values.put( parameter, value );
    }
    
    public HashMap getValues()
    {
        return this.values;
    }
    
    /**
     * The headers must be non-null, and every header read here is cast to String, so a value of
     * another type throws ClassCastException.
     */
    public void parseHeaders( HashMap headers )
    {
        this.type = (String)headers.get("type");
        this.date = parseDate( (String)headers.get("date") );
        this.host = (String)headers.get("host");
        this.dbms = (String)headers.get("dbms");
        // A rows header that is not an integer throws NumberFormatException from parseInt.
        this.rowCount = headers.containsKey( "rows" )?Integer.parseInt( (String)headers.get("rows") ):-1;

    	// Blank or whitespace-only formats become null through trimToNull.
    	this.numberFormat = trimToNull( (String)headers.get("number-format") );
    	this.dateFormat = trimToNull( (String)headers.get("date-format") );
    	this.timeFormat = trimToNull( (String)headers.get("time-format") );
    	this.timestampFormat = trimToNull( (String)headers.get("timestamp-format") );
    	this.numberFormatter = new LocaleDecimalFormat( this.numberFormat );
        this.code = (String)headers.get("code");
        this.head = trimToNull( (String)headers.get("head") );
        // Only the exact string "true" counts, so "TRUE" or "yes" gives false; the same holds for
        // the auth flags below.
        this.groups = "true".equals( headers.get("groups"));
    
        // get security permissions
        
        this.authInsert = "true".equals( headers.get("auth-insert"));
        // These header flags are only defaults: for a rawsql result with a mapped rowid column,
        // setResultSet overwrites them.
        this.authDelete = "true".equals( headers.get("auth-delete"));
        this.authUpdate = "true".equals( headers.get("auth-update"));        
    }
    
    /*
     * sqlinfo elements: each is kept in the field its SqlResponseParser getter reads
     * (stdout in response, stderr in requestName, sqlstmt in namespace, sqlcount in columnCount,
     * sqlserial in timestamp), the others under their own names in the values.
     */
    public void setStdout( String stdout ) { setResponse( stdout ); }
    public void setStderr( String stderr ) { setRequestName( stderr ); }
    public void setSqlStmt( String sqlstmt ) { setNamespace( sqlstmt ); }
    public void setSqlSort( String sqlsort ) { setValue( "sqlsort", sqlsort ); }
    public void setSqlType( String sqltype ) { setValue( "sqltype", sqltype ); }
    public void setSqlUser( String sqluser ) { setUser( sqluser ); }
    public void setSqlLang( String sqllang ) { setValue( "sqllang", sqllang ); }
    public void setSqlDbms( String sqldbms ) { setValue( "sqldbms", sqldbms ); }
    public void setSqlEngine( String sqlengine ) { setDatabaseProduct( sqlengine ); }
    /**
     * The time is boxed, so getValue("sqltime") gives an Integer.
     */
    public void setSqlTime( int sqltime ) { setValue( "sqltime", Integer.valueOf( sqltime ) ); }
    public void setSqlCount( int sqlcount ) { setColumnCount( sqlcount ); }
    public void setSqlSerial( long sqlserial ) { setTimestamp( sqlserial ); }
    public void setSqlMaxRows( int sqlmaxrows ) { setFetchSize( sqlmaxrows ); }
    /**
     * This marker is only ever set to TRUE; when the limit was not reached, getValue("maxrows")
     * gives null.
     */
    public void setMaxRowsReached() { setValue( "maxrows", Boolean.TRUE ); }
    
    public void setError( SQLException error )
    {
    		this.error = error;
    }
    
    public void setClosed()
    {
    		this.closed = true;
    }
    
    public boolean isClosed()
    {
    		return this.closed;
    }
    
    public void setContent( String content )
    {
    		this.content = content;
    }

    public java.util.Date getDate()
    {
		return this.date;
	}
    public String getDbms()
    {
		return this.dbms;
	}
    public String getType()
    {
		return this.type;
	}
    public String getCode()
    {
		return this.code;
	}
    public String getHead()
    {
		return this.head;
	}
    public int getRowCount()
    {
    		return this.rowCount;
    }    
    public boolean isRawSql()
    {
    		return "rawsql".equals( this.type );
    }    
    public boolean isObjSql()
    {
    		return "objsql".equals( this.type );
    }
    public boolean isGroups()
    {
		return this.groups;
	}
    public boolean isAuthInsert()
    {
		return this.authInsert;
	}
    public boolean isAuthDelete()
    {
		return this.authDelete;
	}
    public boolean isAuthUpdate()
    {
		return this.authUpdate;
	}
    
    
    public void setResponse( String response )
    {
    		this.response 	= response;
    }
    
    public void setRequestName(String requestName)
    {
    		this.requestName = requestName;
    }
    
    public void setNamespace( String namespace )
		{
			this.namespace = namespace;			
		}
 
    public void setRowidName( String rowidName )
	{
		this.rowidName = rowidName;			
	}
  
    public void setSchema( String schema )
	{
		this.schema = schema;
	}
  
    public void setCatalog( String catalog)
	{
		this.catalog = catalog;
	}
  
    public void setUser( String user )
	{
		this.user = user;
	}
  
    public void setPassword( String password )
	{
		this.password = password;
	}
  
    public void setDatabaseProduct( String databaseProduct )
	{
		this.databaseProduct = databaseProduct;
	}
  
    public void setFetchSize(int fetchSize )
	{
		this.fetchSize = fetchSize;
	}

    public void setRowCount( int rowCount )
	{
		this.rowCount = rowCount;
	}
  
    public void setColumnCount( int columnCount )
	{
		this.columnCount = columnCount;
	}
  
    public void setTimestamp( long timestamp )
	{
		this.timestamp = timestamp;
	}
  
    public void setFlags( int flags )
	{
		this.flags = flags;
	}
  
    public void setResultMeta( ObjectDefinition resultMeta )
	{
		this.resultMeta = resultMeta;
	}
    
   
    public String getResponse() 
    {
    	return this.response;
    }
    
    public String getRequestName() 
    {
    	return requestName;
    }
    
    public String getNamespace()
		{
			return this.namespace;			
		}
 
    public String getRowidName()
	{
		return this.rowidName;			
	}
  
    public String getDatabaseProduct()
	{
		return this.databaseProduct;
	}
  
    public int getColumnCount()
	{
		return this.columnCount;
	}
      
    public long getTimestamp()
	{
		return this.timestamp;
	}
        
    public ObjectDefinition getResultMeta()
	{
		return this.resultMeta;
	}
    
    public String getRowidColumn()
    {
    	// Only the exact product name "postgres" picks oid; any other value, including null, gives
    	// rowid.
    	return isPostgres() ? "oid":"rowid";
    }
    
    public String[] getKeyColumns() 
    {
    	// With no keyColumns set, a postgres result gives {"oid"} and any other gives {"rowid"},
    	// as a new array on each call.
    	return keyColumns != null ? keyColumns: new String[]{ getRowidColumn() };
    }    
    
    public boolean isPostgres()
    {
    	return "postgres".equals( this.databaseProduct ) ;
    }
    
    public String[] getPrimaryKeys(String tableName)
    {
		// Returns the TableInfo's primary key array, or null when the table is not registered.
		return this.objectsByName.containsKey( tableName ) ? ((TableInfo)this.objectsByName.get( tableName )).getPrimaryKey():null;		
	}
     
    public ArrayList getColumnNames( String tableName)
    {
		return this.objectsByName.containsKey( tableName )?((TableInfo)this.objectsByName.get( tableName )).getColumns():null;
	}    
     
    public ArrayList getColumnTypes( String tableName)
    {
		return this.objectsByName.containsKey( tableName )?((TableInfo)this.objectsByName.get( tableName )).getForeignKeys():null;
	}

    /** The check rules (DbCheckRule) of a server table, or null. */
    public ArrayList getTableChecks( String tableName )
    {
		return getColumnNames( tableName );
	}

    /** The foreign keys (ForeignKeyInfo) of a server table, or null. */
    public ArrayList getTableForeignKeys( String tableName )
    {
		return getColumnTypes( tableName );
	}

    /** The request this result answers. */
    public SoapRequest getRequest()
    {
		return getConnection();
	}

    /** rawsql or objsql. */
    public String getRequestType()
    {
		return getType();
	}

    /** The database the result comes from; links of its cells open objects there. */
    public String getBaseUrl()
    {
		return getDbms();
	}

    /** True when the server marks the result as changing over time (attribute liquid_age). */
    public boolean isLiquidAge()
    {
		// The stored value's toString is compared, so both the String "true" and Boolean.TRUE
		// count; an absent value gives false.
		return "true".equals( getValueString( "liquid_age" ) );
	}
	
	/**
	 * trims a string, returning null if string is null or has a length of 0 
	 */
	
	protected String trimToNull( String arg )
	{
		// For example "  x " gives "x", and "   " or "" gives null.
		String ret = null;
		
		if( arg != null )
		{
			ret = arg.trim();
			if( ret.length() == 0 )
				ret = null;
		}
		
		return ret;
	}
    
    /**
     * One formatter is shared by all instances, so parseDate locks it while parsing. Its GMT zone
     * makes the literal Z suffix read as UTC.
     */
    static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",Locale.US);
    static
	{
		isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
    
    protected Date parseDate( String value )
    {
        Date ret = null;
        try
        {
        		// A missing or empty header and an unparsable one both fall back to the current
        		// time, so parseHeaders never leaves the date null.
        		if( value == null || value.equals("") )
        		{
        			System.err.println("SOAPSQLCA.parseDateHeader: missing header date in response header");
        			ret = new Date();
        		}
        		else
            synchronized( isoDateFormat ) { ret = isoDateFormat.parse( value ); }
        }
        catch( ParseException e )
        {
            System.err.println("SOAPSQLCA.parseDateHeader: invalid date header in response " + value + e);
            ret = new Date();
        }
        return ret;
    }
}
