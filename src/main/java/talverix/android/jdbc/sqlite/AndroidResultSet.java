/*
 * Adapts an Android Cursor to the JDBC ResultSet contract that ExtendedResultSet extends. Values
 * are read by 1-based column and converted by the SQL type that ColumnMetadata reports. Navigation
 * calls go straight to the cursor, while sorting and filtering rewrite the stored query text and
 * swap in a fresh cursor from DatabaseManager. Edits are buffered: updateObject or moveToInsertRow
 * fill pendingValues, and getObject reads those buffered values ahead of the cursor. insertRow and
 * updateRow turn the changed columns into a prepared INSERT, or an UPDATE keyed by rowid. Writes
 * need a table name, many other JDBC operations throw SQLException, and the stream and N-type
 * updaters do nothing.
 */
package talverix.android.jdbc.sqlite;

import android.database.Cursor;

import talverix.android.activity.BaseActivity;
import talverix.android.geometry.Geometry;
import talverix.android.geometry.GeometryParser;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.ResultTree;
import talverix.android.log.LogUtils2;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * Holds one cursor at a time plus the SQL that produced it, so sorting and filtering can rewrite
 * that SQL and run it again.
 */
public class AndroidResultSet extends ExtendedResultSet
{
    /**
     * Replaced by setColumnSortOrder and refresh after the old cursor is closed, so any reference
     * to it held elsewhere goes stale.
     */
    private Cursor cursor;
    /**
     * SQL text behind the cursor; sorting and filtering rewrite it in place, and it is null when
     * the two-argument constructor is used.
     */
    private String query;
    /**
     * Target of INSERT, UPDATE and DELETE. When null the set is not insertable, updatable or
     * deletable, and refresh edits query instead of building a fresh SELECT.
     */
    private String tableName;
    /**
     * Row cap; constructors without a limit pass -1, and only values above zero add a LIMIT
     * clause.
     */
    private int limit;
    private DatabaseManager database;
    /**
     * Built once from the cursor given to the constructor. getObject, insertRow and updateRow look
     * up types and names here by 1-based position.
     */
    private ColumnMetadata columnInfo;
    /**
     * Buffered edit values indexed by column minus one. moveToInsertRow allocates it, or
     * updateObject does on first use. insertRow, updateRow and cancelRowUpdates set it back to
     * null.
     */
    private Object[] pendingValues;

    /**
     * Returns the same ColumnMetadata instance that getMetaInfo returns, not a new object per
     * call.
     */
    @Override
    public ResultSetMetaData getMetaData()
    {
       return getMetaInfo();
    }
    
    /**
     * No query text and no table: the set is not insertable, updatable or deletable, and
     * getRowLimit returns -1.
     */
    public AndroidResultSet( DatabaseManager database, Cursor cursor )
    {
       this( database, cursor, null, null, null, -1 );
    }

    /**
     * Keeps the SQL so sorting and filtering can rebuild it, but with no table the set stays
     * read-only.
     */
    public AndroidResultSet( DatabaseManager database, Cursor cursor, String query )
    {
       this( database, cursor, query, null, null, -1 );
    }

    /**
     * Supplies a table name, which enables insert, update and delete. It also sets a row cap that
     * sorting and filtering append as LIMIT when positive.
     */
    public AndroidResultSet( DatabaseManager database, Cursor cursor, String query, String tableName, int limit )
    {
       this( database, cursor, query, tableName, null, limit );
    }
    
    /**
     * Full constructor; metaCursor is handed only to SqliteResultSetMetaData, which uses it with
     * the cursor and table name to form the column metadata.
     */
    public AndroidResultSet( DatabaseManager database, Cursor cursor, String query, String tableName, Cursor metaCursor, int limit )
    {
       super();
       this.database = database;
       this.cursor = cursor;
       this.query = query;
       this.tableName = tableName;
       this.limit = limit;
       // Metadata is read from the cursor passed in here; later cursor swaps by sort or refresh
       // keep this same columnInfo object.
       this.columnInfo = new ColumnMetadata( new SqliteResultSetMetaData( cursor, tableName, metaCursor ) );
       this.columnInfo.setRows( this );
       if( isDebugLogging() )
       {
          LogUtils2.logDebug( this, "init", "AndroidResultSet is " + query + " on table " + tableName );
       }
    }

    /**
     * Reports true unconditionally; values come straight from the cursor when they are requested.
     */
    @Override
    public boolean isLoaded()
    {
        return true;
    }
    
    /**
     * Discards tracked modifications first, then asks the cursor to run its own query again; the
     * query text and any filter are not rebuilt.
     */
    @Override
    public void reload() throws SQLException
    {
       clearModifications();
       cursor.requery();
    }

    /**
     * All three write capabilities depend on tableName, since the INSERT, UPDATE and DELETE
     * statements are built around that table.
     */
    @Override
    public boolean isInsertable()
    {
       return tableName != null;
    }

    @Override
    public boolean isUpdatable()
    {
       return tableName != null;
    }

    @Override
    public boolean isDeletable()
    {
       return tableName != null;
    }

    /**
     * While an insert is pending, the buffered row counts as one extra row, so 5 cursor rows
     * report 6; getRow uses this to number the new row last.
     */
    @Override
    public int getRowCount()
    {
       return cursor.getCount() + ( isInserting() ? 1 : 0 );
    }
    
    /**
     * This and the capability queries that follow return fixed answers and do not consult the
     * cursor.
     */
    @Override
    public boolean isEditable()
    {
       return false;
    }
    
    @Override
    public boolean isCached()
    {
       return false;
    }

    @Override
    public boolean isRowVisible( int rowIndex )
    {
       return false;
    }
    
    /**
     * Unlike the JDBC stubs further down, this throws the unchecked UnsupportedOperationException
     * rather than an SQLException.
     */
    @Override
    public void seekTo( long rowIndex )
    {
       throw new UnsupportedOperationException();
    }
    
    @Override
    public boolean isNewRowPending()
    {
       return false;
    }
    
    /**
     * Also throws the unchecked UnsupportedOperationException, as does getChildViews below.
     */
    @Override
    public ResultTree query( BaseActivity activity, boolean canShowInfoLog )
    {
       throw new UnsupportedOperationException();
    }
    
    @Override
    public ExtendedResultSet[] getChildViews( boolean isParseFail )
    {
       throw new UnsupportedOperationException();
    }
    
    /**
     * Returns the SQL text when there is one, otherwise a fixed placeholder string.
     */
    @Override
    public String getDatabaseProduct()
    {
       return query != null ? query : "<cusor>";
    }
       
    /**
     * Re-sorts by one column by rewriting query and replacing the cursor. A trailing LIMIT that
     * matches getRowLimit is stripped, and so is everything from the first ORDER BY on. Then the
     * new ORDER BY and the stripped LIMIT are appended. Example: query SELECT * FROM t LIMIT 50,
     * limit 50, column name of table t, indASC false gives SELECT * FROM t, newline, ORDER BY
     * t.name DESC LIMIT 50. pos is passed to columnInfo unchanged.
     */
    @Override
    public void setColumnSortOrder( int pos, boolean indASC )
    {
       // The base class receives the negation of indASC, so true there means descending.
       setSortColumn( columnInfo.getColumnName( pos ), !indASC );
       StringBuilder builder = new StringBuilder();
       // limitClause starts with a space, so it can be compared with the end of query and appended
       // straight after the sort direction.
       String limitClause = getRowLimit() > 0 ? " LIMIT " + getRowLimit() : "";
       // When the query does not end in exactly this clause, limitClause is emptied, so no LIMIT
       // is re-added after the new ORDER BY.
       if( limitClause.length() > 0 && query.endsWith( limitClause ) )
          query = query.substring( 0, query.length() - limitClause.length() );
       else
          limitClause = "";
       // The search runs on an upper-cased copy, so lowercase order by is found too; everything
       // from that point on is dropped.
       int orderLimit = query.toUpperCase().indexOf( "ORDER BY" );
       if( orderLimit != -1 )
           query = query.substring( 0, orderLimit );
       builder.append( query.trim() );
       builder.append( "\nORDER BY " );
       // The column is prefixed with its table when the metadata knows one, giving for example
       // t.name.
       if( columnInfo.getTableName( pos ) != null )
       {
          builder.append( columnInfo.getTableName( pos ) );
          builder.append( "." );
       }
       builder.append( columnInfo.getColumnName( pos ) );
       builder.append( indASC ? "" : " DESC" );
       builder.append( limitClause );
       query = builder.toString();
       if( debugLogging )
       {
          LogUtils2.logDebug( this, "sort", "making query " + query );
       }
       // The old cursor is closed before the new one is fetched; if rawQuery throws, the field
       // still refers to the closed cursor.
       cursor.close();
       cursor = database.rawQuery( query );
    }

    /**
     * Caching is allowed only if the base class allows it and there is a table or SQL text to run
     * again.
     */
    @Override
    public boolean isUseCache()
    {
       return super.isUseCache() && ( tableName != null || query != null );
    }
    
    /**
     * Rebuilds the query as a filter from each column's caption value in the metadata, then
     * replaces the cursor. Each non-null caption adds one condition joined by AND. Numeric columns
     * test equality; other columns use GLOB with the value wrapped in asterisks. Example: table t
     * with rowid, id set to 5 and name set to ab gives SELECT rowid AS rowid, * FROM t WHERE t.id
     * = ? AND t.name GLOB ? with args 5 and *ab*.
     */
    @Override
    public void refresh()
    {
       ArrayList<String> params = new ArrayList<String>();
       int lastIndex;
       boolean hasId = false;
       StringBuilder builder = new StringBuilder();
       StringBuilder where = new StringBuilder();
       String value;
       ColumnMetadata meta = getMetaInfo();
       for( int pos = 0; pos < meta.getColumnCount(); pos ++ )
       {
          // The metadata is 1-based while pos counts from 0, hence pos + 1 in every lookup in this
          // loop.
          value = meta.getCaption( pos + 1 );
          if( value != null )
          {
             // Numeric columns are matched exactly, but the value is still passed as a String
             // argument like every other parameter.
             if( columnInfo.isNumeric( pos + 1 ) )
             {
                if( where.length() > 0 )
                   where.append( " AND " );
               // The table prefix is added only when the metadata knows the column's table; the
               // same rule applies in the GLOB branch.
               if( columnInfo.getTableName( pos + 1 ) != null )
               {
                  where.append( columnInfo.getTableName( pos + 1 ) );
                  where.append( "." );
               }
                where.append( meta.getColumnName( pos + 1 ) + " = ?" );
                params.add( value );
             } else
             {
                if( where.length() > 0 )
                   where.append( " AND " );
               if( columnInfo.getTableName( pos + 1 ) != null )
               {
                  where.append( columnInfo.getTableName( pos + 1 ) );
                  where.append( "." );
               }
                where.append( meta.getColumnName( pos + 1 ) + " GLOB ?" );
                // GLOB is case-sensitive in SQLite and the asterisks match any text on both sides,
                // so ab matches xaby but not AB.
                params.add( "*" + value + "*" );
             }
          }
       }
       // Cut off existing where
       if( tableName == null )
       {
          // Without a table, the existing query is kept up to its first WHERE, found
          // case-insensitively, which also drops any ORDER BY after it. If there is no WHERE, the
          // text from the first ORDER BY on is cut instead.
          lastIndex = query.toUpperCase().indexOf( " WHERE ");
          if( lastIndex != -1 )
             builder.append( query.substring( 0, lastIndex ).trim() );
          else
          {
             lastIndex = query.toUpperCase().indexOf( "ORDER BY" );
             builder.append( ( lastIndex != -1 ? query.substring( 0, lastIndex ) : query ).trim() );
          }
       } else
       {
          // With a table the SELECT is rebuilt from scratch. rowid is selected explicitly only if
          // the current cursor already has it, and updateRow and deleteRow need it for their WHERE
          // rowid = ?.
          hasId = cursor.getColumnIndex( "rowid" ) != -1;
          builder.append( "SELECT " + ( hasId ? "rowid AS rowid," : "" ) + " * FROM " + tableName );
       }
       // When every caption is null no WHERE is added, so this refresh clears any earlier filter.
       if( where.length() > 0 )
       {
          builder.append( "\n WHERE " + where.toString() );
       }
       // lastIndex is reused here to hold the row limit; only a positive limit adds a LIMIT
       // clause.
       lastIndex = getRowLimit();
       if( lastIndex > 0 )
       {
          builder.append( " LIMIT " + lastIndex );
       }
       query = builder.toString();
       if( debugLogging )
       {
          LogUtils2.logDebug( this, "setFilter", "making query " + builder.toString() + " args=" + params );
       }
       cursor.close();
       // params becomes the selection arguments, one for each placeholder, in the order the
       // conditions were appended.
       cursor = database.rawQueryArgs( builder.toString(), params.toArray( new String[params.size()] ) );
    }

    @Override
    public int getRowLimit()
    {
       return limit;
    }
    
    /**
     * Takes a snapshot of every column through getObject, so buffered insert or update values
     * appear in place of cursor values.
     */
    @Override
    public Object[] getCurrentRow()
    {
       Object[] values = new Object[getMetaInfo().getColumnCount()];
       for( int pos = 0; pos < values.length; pos ++ )
       {
          values[pos] = getObject( pos + 1 );
       }
       return values;
    }

    /**
     * Reads the column as text and parses it into a Geometry; a null value yields null without
     * calling the parser.
     */
    @Override
    public Geometry getColumnInfo( int pos )
    {
       String info = getString( pos );
       return info == null ? null : GeometryParser.parse( info );
    }

    /**
     * Closes the current cursor; any cursor already replaced by sort or refresh was closed when it
     * was replaced.
     */
    @Override
    public void close()
    {
       cursor.close();
    }
    
    @Override
    public Statement getStatement() throws SQLException
    {
       throw new SQLException( "unsupported opetaration" );
    }
    
    @Override
    public ColumnMetadata getMetaInfo()
    {
       return columnInfo;
    }

    @Override
    public boolean wasNull()
    {
       return false;
    }

    /**
     * Formats whatever getObject returns with String.valueOf, so numbers, dates and booleans come
     * back as Java text; for example, a REAL 1.5 becomes 1.5.
     */
    @Override
    public String getString( int column )
    {
       Object value = getObject( column );
       return value != null ? String.valueOf( value ) : null;
    }

    /**
     * The numeric getters here cast getObject to Number, so the value must be null or a Number,
     * and null maps to zero. Narrowing follows Java rules: an INTEGER 300 read by getByte gives
     * 44.
     */
    @Override
    public byte getByte( int column )
    {
       Number value = (Number)getObject( column );
       return value != null ? value.byteValue() : (byte)0;
    }

    /**
     * Needs a Boolean from getObject, which only a BOOLEAN-typed column or a Boolean buffered by
     * updateObject produces; null gives false.
     */
    @Override
    public boolean getBoolean( int column )
    {
       Boolean value = (Boolean)getObject( column );
       return value != null ? value.booleanValue() : false;
    }

    @Override
    public short getShort( int column )
    {
       Number value = (Number)getObject( column );
       return value != null ? value.shortValue() : (short)0;
    }

    @Override
    public int getInt( int column )
    {
       Number value = (Number)getObject( column );
       return value != null ? value.intValue() : 0;
    }

    @Override
    public long getLong( int column )
    {
       Number value = (Number)getObject( column );
       return value != null ? value.longValue() : (long)0;
    }

    @Override
    public float getFloat( int column )
    {
       Number value = (Number)getObject( column );
       return value != null ? value.floatValue() : (float)0;
    }

    @Override
    public double getDouble( int column )
    {
       Number value = (Number)getObject( column );
       return value != null ? value.doubleValue() : (double)0;
    }

    /**
     * scale is ignored and the value is cast directly, so this works only when getObject yields a
     * BigDecimal or null, as DECIMAL columns do. getBigDecimal(int) below converts other numbers.
     */
    @Override
    public BigDecimal getBigDecimal( int column, int scale )
    {
       return (BigDecimal)getObject( column );
    }

    /**
     * Cast from getObject, which returns a byte array for the binary and BLOB types.
     */
    @Override
    public byte[] getBytes( int column )
    {
       return (byte[])getObject( column );
    }

    /**
     * Accepts any java.util.Date from getObject and, if it is not already a java.sql.Date, rewraps
     * it by its epoch milliseconds. A Timestamp from a TIMESTAMP column becomes a Date with the
     * same millis.
     */
    @Override
    public Date getDate( int column )
    {
       Date date = null;
       java.util.Date tmp = (java.util.Date)getObject( column );
       if( tmp == null )
          date = null;
       else if( tmp instanceof Date )
          date = (Date)tmp;
       else
          date = new Date( tmp.getTime() );
       return date;
    }

    /**
     * Same conversion as getDate, producing java.sql.Time from the milliseconds of whatever Date
     * getObject returned.
     */
    @Override
    public Time getTime( int column )
    {
       Time time = null;
       java.util.Date tmp = (java.util.Date)getObject( column );
       if( tmp == null )
          time = null;
       else if( tmp instanceof Time )
          time = (Time)tmp;
       else
          time = new Time( tmp.getTime() );
       return time;
    }

    /**
     * Same conversion again, yielding a Timestamp; a Date or Time from another column type keeps
     * its milliseconds.
     */
    @Override
    public Timestamp getTimestamp( int column )
    {
       Timestamp timestamp = null;
       java.util.Date tmp = (java.util.Date)getObject( column );
       if( tmp == null )
          timestamp = null;
       else if( tmp instanceof Timestamp )
          timestamp = (Timestamp)tmp;
       else
          timestamp = new Timestamp( tmp.getTime() );
       return timestamp;
    }

    /**
     * This stream accessor, like the others below it and getCursorName, is not supported and
     * throws SQLException on every call.
     */
    @Override
    public InputStream getAsciiStream( int column ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public InputStream getUnicodeStream( int column ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public InputStream getBinaryStream( int column ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public String getCursorName() throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    /**
     * column is 1-based as in JDBC and is shifted to the cursor's 0-based index. The null check
     * comes before the type switch, so a SQL NULL never reaches the typed cursor getters.
     */
    @Override
    public Object getObject( int column )
    {
       Object value = null;
       // pending values of an insert or update take precedence over the cursor
       if( isInserting() )
       {
          value = pendingValues[column-1]; 
       } else if( isUpdating() && isColumnChanged( column ) )
       {
          value = pendingValues[column-1]; 
       } else if( cursor.isNull( column - 1 ) )
       {
          value = null;
       } else switch( columnInfo.getColumnType( column ) )
       {
          // The conversion follows the column's declared java.sql.Types code, not the value class
          // SQLite stored. TINYINT and SMALLINT share the short getter, whose range is -32768 to
          // 32767.
          case java.sql.Types.TINYINT :
          case java.sql.Types.SMALLINT :
                value = cursor.getShort( column - 1 );
                break;
          case java.sql.Types.INTEGER :
                value = cursor.getInt( column - 1 );
                break;
          case java.sql.Types.DECIMAL :
                // DECIMAL is read as a double and then wrapped, so its precision is that of a
                // double.
                value = new BigDecimal( cursor.getDouble( column - 1 ) );
                break;
          case java.sql.Types.BIGINT :
                value = cursor.getLong( column - 1 );
                break;
          case java.sql.Types.FLOAT :
          case java.sql.Types.REAL :
                value = cursor.getFloat( column - 1 );
                break;
          case java.sql.Types.DOUBLE :
          case java.sql.Types.NUMERIC :
                value = cursor.getDouble( column - 1 );
                break;
          case java.sql.Types.BOOLEAN :
                // Booleans are stored as integers; any non-zero value reads as true, which matches
                // the 1 or 0 that insertRow and updateRow write.
                value = cursor.getShort( column - 1 ) == 0 ? false : true;
                break;
          case java.sql.Types.DATE :
                // Date, time and timestamp columns hold epoch milliseconds as integers; for
                // example, 86400000 reads back as one day after the epoch.
                value = new Date( cursor.getLong( column - 1 ) );
                break;
          case java.sql.Types.TIME :
                value = new Time( cursor.getLong( column - 1 ) );
                break;
          case java.sql.Types.TIMESTAMP :
                value = new Timestamp( cursor.getLong( column - 1 ) );
                break;
          case java.sql.Types.BINARY :
          case java.sql.Types.VARBINARY :
          case java.sql.Types.LONGVARBINARY :
          case java.sql.Types.BLOB :
                value = cursor.getBlob( column - 1 );
                break;
          case java.sql.Types.LONGNVARCHAR :
          case java.sql.Types.LONGVARCHAR :
          case java.sql.Types.NVARCHAR :
          case java.sql.Types.NCHAR :
          case java.sql.Types.CHAR :
          case java.sql.Types.VARCHAR :
          case java.sql.Types.CLOB :
          // Text types and any code not listed, such as BIT, fall back to the string getter.
          default :
                value = cursor.getString( column - 1 );
       }
       return value;
    }

    @Override    
    public Object getObject( String column, Map type) throws SQLException
    {
       throw new SQLException( "unssuported operation" );
    }

    @Override    
    public Object getObject( int column, Map type) throws SQLException
    {
       throw new SQLException( "unssuported operation" );
    }

    /**
     * Name-based getters resolve the name with findColumn and call the index version, so an
     * unknown name throws SQLException before any value is read.
     */
    @Override
    public String getString( String column ) throws SQLException
    {
       return getString( findColumn( column ) );
    }

    @Override
    public byte getByte( String column ) throws SQLException
    {
       return getByte( findColumn( column ) );
    }

    @Override
    public boolean getBoolean( String column ) throws SQLException
    {
       return getBoolean( findColumn( column ) );
    }

    @Override
    public short getShort( String column ) throws SQLException
    {
       return getShort( findColumn( column ) );
    }

    @Override
    public int getInt( String column ) throws SQLException
    {
       return getInt( findColumn( column ) );
    }

    @Override
    public long getLong( String column ) throws SQLException
    {
       return getLong( findColumn( column ) );
    }

    @Override
    public float getFloat( String column ) throws SQLException
    {
       return getFloat( findColumn( column ) );
    }

    @Override
    public double getDouble( String column ) throws SQLException
    {
       return getDouble( findColumn( column ) );
    }

    @Override
    public BigDecimal getBigDecimal( String column, int scale ) throws SQLException
    {
       return getBigDecimal( findColumn( column ), scale );
    }

    @Override
    public byte[] getBytes( String column ) throws SQLException
    {
       return getBytes( findColumn( column ) );
    }

    @Override
    public Date getDate( String column ) throws SQLException
    {
       return getDate( findColumn( column ) );
    }

    /**
     * Calendar-aware variants are not supported; the plain getDate uses the stored milliseconds
     * with no time-zone adjustment.
     */
    @Override
    public Date getDate( String column, Calendar cal ) throws SQLException
    {
       throw new SQLException( "unssuported operation" );
    }

    @Override
    public Date getDate( int column, Calendar cal ) throws SQLException
    {
       throw new SQLException( "unssuported operation" );
    }

    @Override
    public Time getTime( String column ) throws SQLException
    {
       return getTime( findColumn( column ) );
    }

    @Override
    public Timestamp getTimestamp( String column ) throws SQLException
    {
       return getTimestamp( findColumn( column ) );
    }

    /**
     * Resolves the name, then calls the index version, which throws SQLException for this stream.
     */
    @Override
    public InputStream getAsciiStream( String column ) throws SQLException
    {
       return getAsciiStream( findColumn( column ) );
    }

    @Override    
    public InputStream getUnicodeStream( String column ) throws SQLException
    {
       return getUnicodeStream( findColumn( column ) );
    }

    @Override
    public InputStream getBinaryStream( String column ) throws SQLException
    {
       return getBinaryStream( findColumn( column ) );
    }

    @Override
    public Object getObject( String column ) throws SQLException
    {
       return getObject( findColumn( column ) );
    }

    /**
     * Looks the name up in the current cursor and turns its 0-based index into a 1-based column. A
     * missing name, such as rowid on a cursor without it, throws with the metadata's column names
     * listed.
     */
    @Override
    public int findColumn( String columnName ) throws SQLException
    {
       int column = cursor.getColumnIndex( columnName );
       if( column < 0 )
          throw new SQLException( "column '" + columnName + "' not defined in ResultSet " + Arrays.asList( columnInfo.getColumnNames() ) );
       return column + 1;
    }
    
    @Override
    public SQLWarning getWarnings() throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void clearWarnings() throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public java.io.Reader getCharacterStream( int column ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public java.io.Reader getCharacterStream( String column ) throws SQLException
    {
       return getCharacterStream( findColumn( column ) );
    }

    /**
     * Returns a BigDecimal unchanged and converts any other Number through its double value, so an
     * INTEGER 7 becomes 7 and a REAL 2.5 becomes 2.5. Values that are not numbers fail the Number
     * cast.
     */
    @Override
    public BigDecimal getBigDecimal( int column )
    {
       BigDecimal value = null;
       Object obj = getObject( column );
       if( obj == null )
          value = null;
       else if( obj instanceof BigDecimal )
          value = (BigDecimal)obj;
       else
          value = new BigDecimal( ( (Number)obj ).doubleValue() );
       return value;
    }

    @Override
    public BigDecimal getBigDecimal( String column ) throws SQLException
    {
       return getBigDecimal( findColumn( column ) );
    }

    /**
     * Navigation maps directly onto the cursor and does not check for a pending insert, so
     * pendingValues stays in place after a move.
     */
    @Override
    public boolean next()
    {
       return cursor.moveToNext();
    }

    @Override
    public boolean previous()
    {
       return cursor.moveToPrevious();
    }

    @Override
    public boolean isBeforeFirst()
    {
       return cursor.isBeforeFirst();
    }

    @Override
    public boolean isAfterLast()
    {
       return cursor.isAfterLast();
    }

    /**
     * An empty cursor reports both first and last, so a loop that tests isLast stops at once on an
     * empty set.
     */
    @Override
    public boolean isFirst()
    {
        return cursor.getCount() == 0 ? true : cursor.isFirst();
    }

    @Override
    public boolean isLast()
    {
        return cursor.getCount() == 0 ? true : cursor.isLast();
    }

    /**
     * Moving to the first row and then one back leaves the cursor before the first row, at
     * position -1.
     */
    @Override
    public void beforeFirst()
    {
       cursor.moveToFirst();
       cursor.moveToPrevious();
    }

    @Override
    public void afterLast() throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public boolean first()
    {
       return cursor.moveToFirst();
    }

    @Override
    public boolean last()
    {
       return cursor.moveToLast();
    }

    /**
     * In insert mode this reports the pending row's number, one past the cursor rows, so 5 rows
     * give 6. Otherwise it is the 0-based cursor position plus one, or 0 for an empty cursor.
     */
    @Override
    public int getRow()
    {
       return isInserting() ? getRowCount() : cursor.getCount() == 0 ? 0 : cursor.getPosition() + 1;
    }

    /**
     * row is 1-based and becomes moveToPosition(row - 1), so absolute(1) goes to position 0.
     * During an insert the move is skipped and logged, and the call returns false.
     */
    @Override
    public boolean absolute( int row )
    {
       boolean done = false;
       if( isInserting() )
       {
          LogUtils2.logDebug( this, "absolute", "Move to " + row + " of " + cursor.getCount() + " ignored cause mode is insert" );
       } else
       {
          done = cursor.moveToPosition( row - 1 );
       }
       return done;
    }

    @Override
    public boolean relative( int position ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void setFetchDirection( int direction ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public int getFetchDirection() throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void setFetchSize( int size ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public int getFetchSize() throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    /**
     * Scroll-insensitive: the cursor keeps its rows until reload runs its query again or sort or
     * refresh replaces it.
     */
    @Override
    public int getType()
    {
       return java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    @Override
    public int getConcurrency()
    {
            return java.sql.ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public boolean rowUpdated() throws SQLException
    {
       return isRowModified();
    }

    @Override
    public boolean rowInserted()
    {
       return false;
    }

    @Override
    public boolean rowDeleted() throws SQLException
    {
       return isRowInserted();
    }

    @Override
    public void updateNull( int column ) throws SQLException
    {
       // Each typed updater here throws, including updateNull; only updateObject buffers values.
       // To set a column to null, call updateObject with null, which insertRow and updateRow bind
       // with bindNull.
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateBoolean( int column, boolean value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateByte( int column, byte value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateShort( int column, short value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateInt( int column, int value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateLong( int column, long value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateFloat( int column, float value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateDouble( int column, double value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateBigDecimal( int column, BigDecimal value) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateString( int column, String value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateBytes( int column, byte[] value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateDate( int column, Date date) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateTime( int column, Time time) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateTimestamp( int column, Timestamp timestamp ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public void updateAsciiStream( int column, InputStream ascii, int length) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public void updateBinaryStream( int column, InputStream binary, int length) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public void updateCharacterStream( int column, java.io.Reader reader, int length) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    /**
     * scale is ignored; the value is buffered exactly as given.
     */
    @Override    
    public void updateObject( int column, Object value, int scale ) throws SQLException
    {
       updateObject( column, value );
    }

    /**
     * Buffers the value for the 1-based column and marks it changed, so insertRow and updateRow
     * include it. The buffer is created on first use at the full column count. The value's Java
     * type must match the cast insertRow and updateRow use for the column's SQL type, such as a
     * Number for INTEGER or a byte array for BLOB.
     */
    @Override    
    public void updateObject( int column, Object value ) throws SQLException
    {
       markColumnChanged( column );
       if( pendingValues == null )
          pendingValues = new Object[columnInfo.getColumnCount()];
       pendingValues[column-1] = value;
    }

    /**
     * Resolves the name, then calls the index version, which throws.
     */
    @Override
    public void updateNull( String column ) throws SQLException
    {
       updateNull( findColumn( column ) );
    }

    @Override
    public void updateBoolean( String column, boolean value ) throws SQLException
    {
       updateBoolean( findColumn( column ), value );
    }

    /**
     * Unlike updateObject(String, Object), the name-based typed updaters from here on throw
     * without resolving the name.
     */
    @Override
    public void updateByte( String column, byte value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateShort( String column, short value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateInt( String column, int value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateLong( String column, long value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateFloat( String column, float value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateDouble( String column, double value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateBigDecimal( String column, BigDecimal value) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateString( String column, String value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateBytes( String column, byte[] value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateDate( String column, Date date ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateTime( String column, Time time ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void updateTimestamp( String column, Timestamp timestamp ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public void updateAsciiStream( String column, InputStream ascii, int length) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public void updateBinaryStream( String column, InputStream binary, int length) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public void updateCharacterStream( String column, java.io.Reader reader, int length) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    /**
     * The scale variant by name throws, while the two-argument name form below goes through
     * findColumn to the buffering updateObject.
     */
    @Override    
    public void updateObject( String column, Object value, int scale ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public void updateObject( String column, Object value ) throws SQLException
    {
       updateObject( findColumn( column ), value );
    }

    @Override    
    public Clob getClob( String column ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public Clob getClob( int column) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    /**
     * Resolves the name, then returns the index version's result, which is null; BLOB content is
     * available through getBytes instead.
     */
    @Override    
    public Blob getBlob( String column ) throws SQLException
    {
       return getBlob( findColumn( column ) );
    }

    @Override    
    public Blob getBlob( int column )
    {
       return null;
    }

    @Override    
    public Array getArray( String column ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public Array getArray( int column ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public Time getTime( String column, Calendar cal ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public Time getTime( int column, Calendar cal ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public Timestamp getTimestamp( String column, Calendar cal ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public Timestamp getTimestamp( int column, Calendar cal ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public Ref getRef( int column ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public Ref getRef( String column ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public URL getURL( int column ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public URL getURL( String column ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public void refreshRow() throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    /**
     * Enters insert mode only from edit mode 0 and throws otherwise. The cursor moves to its last
     * row first, then a fresh empty buffer is allocated, so columns not set afterwards read as
     * null.
     */
    @Override
    public void moveToInsertRow() throws SQLException
    {
       LogUtils2.logDebug( this, "moveToInsertRow", "called" );
       if( getEditMode() != 0 )
          throw new SQLException( "Already in insert/update state" );
       last();
       setEditMode( 1 );
       pendingValues = new Object[columnInfo.getColumnCount()];
    }

    @Override
    public void moveToCurrentRow() throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    /**
     * Builds an INSERT that names only changed, non-auto-increment columns, then binds the
     * buffered values in a second pass with the same filter, so placeholders and bind indexes line
     * up. Example: id auto-increment, name and note changed, age unchanged gives INSERT INTO t
     * (name, note) VALUES(?, ?), binding name at 1 and note at 2.
     */
    @Override
    public void insertRow() throws SQLException
    {
       if( !isInserting() )
          throw new SQLException( "Not in insert state" );
       StringBuilder builder = new StringBuilder( "INSERT INTO " + tableName + " " );
       StringBuilder columns = new StringBuilder( "(" );
       StringBuilder params = new StringBuilder( " VALUES(" );
       boolean hasChangedColumn = false;
       for( int pos = 1; pos <= columnInfo.getColumnCount(); pos ++ )
       {
          if( !columnInfo.isAutoIncrement( pos ) && isColumnChanged( pos ) )
          {
             if( hasChangedColumn )
             {
                columns.append( ", " );
                params.append( ", " );
             } else
                hasChangedColumn = true;
             columns.append( columnInfo.getColumnName( pos ) );
             params.append( "?" );
          }
       }
       builder.append( columns.append( ")" ) );
       builder.append( params.append( ")" ) );

       // The empty check runs after the SQL is assembled but before any statement is prepared, so
       // nothing is sent to the database.
       if( !hasChangedColumn )
          throw new SQLException( "Not columns to insert in table" );
       if( isDebugLogging() )
       {
          LogUtils2.logDebug( this, "insertRow", builder.toString() );
       }
       StatementWrapper stmt = database.prepareStatement( builder.toString() );
       Object obj;
       // used counts bound parameters from 1, matching SQLite's parameter numbering, and grows
       // only for columns that passed the filter.
       int used = 0;
       long id;
       try
       {
       for( int pos = 1; pos <= columnInfo.getColumnCount(); pos ++ )
       {
          if( !columnInfo.isAutoIncrement( pos ) && isColumnChanged( pos ) )
          {
             used ++;
             obj = pendingValues[pos - 1];
             // A null buffered value is bound as SQL NULL whatever the column type, including a
             // column set to null through updateObject.
             if( obj == null )
             {
                stmt.bindNull( used );
             } else
             {
                // Types not listed here, such as SMALLINT, go through the default and are bound
                // as their String.valueOf text; Boolean values are bound as 1 or 0. Date kinds are
                // bound as epoch milliseconds, which is the form getObject reads back.
                switch( columnInfo.getColumnType( pos ) )
                {
                   // Integer kinds are bound through longValue, so any Number subclass works; a
                   // Double 3.9 binds as 3.
                   case java.sql.Types.TINYINT :
                   case java.sql.Types.INTEGER :
                   case java.sql.Types.BIGINT :
                      stmt.bindLong( used, ( (Number)obj ).longValue() );
                      break;
                   case java.sql.Types.DECIMAL :
                   case java.sql.Types.FLOAT :
                   case java.sql.Types.REAL :
                   case java.sql.Types.DOUBLE :
                   case java.sql.Types.NUMERIC :
                      stmt.bindDouble( used, ( (Number)obj ).doubleValue() );
                      break;
                   case java.sql.Types.DATE :
                   case java.sql.Types.TIME :
                   case java.sql.Types.TIMESTAMP :
                      stmt.bindLong( used, ( (java.util.Date)obj ).getTime() );
                      break;
                   case java.sql.Types.BINARY :
                   case java.sql.Types.VARBINARY :
                   case java.sql.Types.LONGVARBINARY :
                   case java.sql.Types.BLOB :
                      stmt.bindBlob( used, (byte[])obj );
                      break;
                   case java.sql.Types.BOOLEAN :
                      // A BOOLEAN column given a value that is not a Boolean skips the break and
                      // falls through to the string binding, so the String true is stored as text.
                      if( obj instanceof Boolean )
                      {
                         stmt.bindLong( used, ( (Boolean)obj ).booleanValue() ? 1 : 0 );
                         break;
                      }
                   case java.sql.Types.LONGNVARCHAR :
                   case java.sql.Types.LONGVARCHAR :
                   case java.sql.Types.NVARCHAR :
                   case java.sql.Types.NCHAR :
                   case java.sql.Types.CHAR :
                   case java.sql.Types.VARCHAR :
                   case java.sql.Types.CLOB :
                   default :
                      stmt.bindString( used, String.valueOf( obj ) );
                      break;
                }
             }
          }
       }
       // The returned id is used only for the debug log below.
       id = stmt.executeInsert();
       }
       finally
       {
          // The statement is closed even when binding or execution throws, and the exception still
          // propagates.
          stmt.close();
       }
       // Row state and the buffer are reset only after a successful insert; if it fails, the
       // insert stays pending so the values can be corrected or cancelled.
       clearRowState();
       if( isDebugLogging() )
       {
          LogUtils2.logDebug( this, "inserRow", "serial=" + id );
       }
       pendingValues = null;
       notifyChange( "insertRow" );
    }

    /**
     * Writes the changed, non-auto-increment columns of the current row with an UPDATE keyed by
     * rowid. Like insertRow, it scans the columns twice with the same filter and binds rowid last.
     * Two changed columns give UPDATE t SET a = ?, b = ? WHERE rowid = ?, with rowid at index 3.
     * The cursor must have a rowid column, since getLong of rowid goes through findColumn.
     */
    @Override
    public void updateRow() throws SQLException
    {
       if( !isUpdating() )
          throw new SQLException( "Not in update state" );
       StringBuilder builder = new StringBuilder( "UPDATE " + tableName + " SET " );
       StringBuilder params = new StringBuilder();
       for( int pos = 1; pos <= columnInfo.getColumnCount(); pos ++ )
       {
          if( !columnInfo.isAutoIncrement( pos ) && isColumnChanged( pos ) )
          {
             if( params.length() > 0 )
                params.append( ", " );
             params.append( columnInfo.getColumnName( pos ) );
             params.append( " = ?" );
          }
       }
       builder.append( params );
       builder.append( " WHERE rowid = ?" );
       if( isDebugLogging() )
       {
          LogUtils2.logDebug( this, "updateRow", builder.toString() );
       }
       StatementWrapper stmt = database.prepareStatement( builder.toString() );
       Object obj = null;
       int used = 0;
       try
       {
       for( int pos = 1; pos <= columnInfo.getColumnCount(); pos ++ )
       {
          if( !columnInfo.isAutoIncrement( pos ) && isColumnChanged( pos ) )
          {
             obj = pendingValues[pos - 1];
             used ++;
             if( isDebugLogging() )
             {
                LogUtils2.logDebug( this, "updateRow", "[" + used + "] " + columnInfo.getColumnName( pos ) + "=" + obj );
             }
             if( obj == null )
             {
                stmt.bindNull( used );
             } else
             {
                // Same mapping as in insertRow: integer kinds bind as long, decimal kinds as
                // double, date kinds as epoch milliseconds, binary kinds as bytes and everything
                // else as text.
                switch( columnInfo.getColumnType( pos ) )
                {
                   case java.sql.Types.TINYINT :
                   case java.sql.Types.INTEGER :
                   case java.sql.Types.BIGINT :
                      stmt.bindLong( used, ( (Number)obj ).longValue() );
                      break;
                   case java.sql.Types.DECIMAL :
                   case java.sql.Types.FLOAT :
                   case java.sql.Types.REAL :
                   case java.sql.Types.DOUBLE :
                   case java.sql.Types.NUMERIC :
                      stmt.bindDouble( used, ( (Number)obj ).doubleValue() );
                      break;
                   case java.sql.Types.DATE :
                   case java.sql.Types.TIME :
                   case java.sql.Types.TIMESTAMP :
                      stmt.bindLong( used, ( (java.util.Date)obj).getTime() );
                      break;
                   case java.sql.Types.BINARY :
                   case java.sql.Types.LONGVARBINARY :
                   case java.sql.Types.VARBINARY :
                   case java.sql.Types.BLOB :
                      stmt.bindBlob( used, (byte[])obj );
                      break;
                   case java.sql.Types.BOOLEAN :
                      // Values that are not Boolean fall through to text binding, as in insertRow.
                      if( obj instanceof Boolean )
                      {
                         stmt.bindLong( used, ( (Boolean)obj ).booleanValue() ? 1 : 0 );
                         break;
                      }
                   case java.sql.Types.LONGNVARCHAR :
                   case java.sql.Types.LONGVARCHAR :
                   case java.sql.Types.NVARCHAR :
                   case java.sql.Types.NCHAR :
                   case java.sql.Types.CHAR :
                   case java.sql.Types.VARCHAR :
                   case java.sql.Types.CLOB :
                   default :
                      stmt.bindString( used, String.valueOf( obj ) );
                      break;
                }
             }
          }
       }
       // used now points one past the last SET placeholder, which is the rowid parameter.
       used ++;
       if( isDebugLogging() )
       {
          LogUtils2.logDebug( this, "updateRow", "[" + used + "] rowid=" + getLong( "rowid" ) );
       }
       // rowid is read through getObject, so if the rowid column itself were marked changed, the
       // buffered value would be bound here instead of the cursor's.
       stmt.bindLong( used, getLong( "rowid" ) );
       stmt.execute();
       }
       finally
       {
          stmt.close();
       }

       if( isDebugLogging() )
       {
          LogUtils2.logDebug( this, "updateRow", "1 row(s) updated" );
       }
       // State and buffer are cleared only after a successful execute; this method does not run
       // the cursor's query again.
       clearRowState();
       pendingValues = null;
       notifyChange( "updateRow" );
    }

    /**
     * Deletes the current cursor row from tableName by its rowid. If the cursor lacks rowid,
     * findColumn throws before execute, and the finally block still closes the prepared statement.
     */
    @Override
    public void deleteRow() throws SQLException
    {
       StatementWrapper stmt = database.prepareStatement( "DELETE FROM " + tableName + " WHERE rowid = ?" );
       try
       {
          stmt.bindLong( 1, getLong( "rowid" ) );
          stmt.execute();
          if( isDebugLogging() )
          {
             LogUtils2.logDebug( this, "deleteRow", "1 row(s) deleted" );
          }
       }
       finally
       {
          stmt.close();
       }
       markRowInserted();
       notifyChange( "deleteRow" );
    }
    
    @Override
    public void cancelRowUpdates() throws SQLException
    {
       // Discards the buffered values and resets row state through the base class; nothing is
       // written to the database.
       clearRowState();
       pendingValues = null;
    }

    /**
     * The Ref, Blob, Clob and Array updaters throw SQLException, by index and by name.
     */
    @Override    
    public void updateRef( int column, Ref value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public void updateRef( String column, Ref value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public void updateBlob( int column, Blob value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public void updateBlob( String column, Blob value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public void updateClob( int column, Clob value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public void updateClob( String column, Clob value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public void updateArray( int column, Array value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override    
    public void updateArray( String column, Array value ) throws SQLException
    {
       throw new SQLException( "unsupported operation" );
    }

    @Override
    public int getHoldability()
    {
        return 0;
    }

    /**
     * The N-type, RowId and SQLXML getters here return null whatever the column holds; getString
     * or getBytes reads the actual value.
     */
    @Override
    public Reader getNCharacterStream( int columnIndex )
    {
        return null;
    }

    @Override
    public Reader getNCharacterStream( String columnLabel )
    {
        return null;
    }

    @Override
    public NClob getNClob( int columnIndex )
    {
        return null;
    }

    @Override
    public NClob getNClob( String columnLabel )
    {
        return null;
    }

    @Override
    public String getNString( int columnIndex )
    {
        return null;
    }

    @Override
    public String getNString( String columnLabel )
    {
        return null;
    }

    @Override
    public RowId getRowId( int columnIndex )
    {
        return null;
    }

    @Override
    public RowId getRowId( String columnLabel )
    {
        return null;
    }

    @Override
    public SQLXML getSQLXML( int columnIndex )
    {
        return null;
    }

    @Override
    public SQLXML getSQLXML( String columnLabel )
    {
        return null;
    }

    @Override
    public boolean isClosed()
    {
        return false;
    }

    /**
     * The stream, reader, NClob, NString, RowId and SQLXML updaters from here on do nothing. The
     * value is not buffered and the column is not marked changed, so insertRow and updateRow leave
     * it out.
     */
    @Override
    public void updateAsciiStream( int columnIndex, InputStream x )
    {
    }

    @Override
    public void updateAsciiStream( String columnLabel, InputStream x )
    {
    }

    @Override
    public void updateAsciiStream( int columnIndex, InputStream x, long length )
    {
    }

    @Override
    public void updateAsciiStream( String columnLabel, InputStream x, long length )
    {
    }

    @Override
    public void updateBinaryStream( int columnIndex, InputStream x )
    {
    }

    @Override
    public void updateBinaryStream( String columnLabel, InputStream x )
    {
    }

    @Override
    public void updateBinaryStream( int columnIndex, InputStream x, long length )
    {
    }

    @Override
    public void updateBinaryStream( String columnLabel, InputStream x, long length )
    {
    }

    @Override
    public void updateBlob( int columnIndex, InputStream inputStream )
    {
    }

    @Override
    public void updateBlob( String columnLabel, InputStream inputStream )
    {
    }

    @Override
    public void updateBlob( int columnIndex, InputStream inputStream, long length )
    {
    }

    @Override
    public void updateBlob( String columnLabel, InputStream inputStream, long length )
    {
    }

    @Override
    public void updateCharacterStream( int columnIndex, Reader x )
    {
    }

    @Override
    public void updateCharacterStream( String columnLabel, Reader reader )
    {
    }

    @Override
    public void updateCharacterStream( int columnIndex, Reader x, long length )
    {
    }

    @Override
    public void updateCharacterStream( String columnLabel, Reader reader, long length )
    {
    }

    @Override
    public void updateClob( int columnIndex, Reader reader )
    {
    }

    @Override
    public void updateClob( String columnLabel, Reader reader )
    {
    }

    @Override
    public void updateClob( int columnIndex, Reader reader, long length )
    {
    }

    @Override
    public void updateClob( String columnLabel, Reader reader, long length )
    {
    }

    @Override
    public void updateNCharacterStream( int columnIndex, Reader x )
    {
    }

    @Override
    public void updateNCharacterStream( String columnLabel, Reader reader )
    {
    }

    @Override
    public void updateNCharacterStream( int columnIndex, Reader x, long length )
    {
    }

    @Override
    public void updateNCharacterStream( String columnLabel, Reader reader, long length )
    {
    }

    @Override
    public void updateNClob( int columnIndex, NClob nClob )
    {
    }

    @Override
    public void updateNClob( String columnLabel, NClob nClob )
    {
    }

    @Override
    public void updateNClob( int columnIndex, Reader reader )
    {
    }

    @Override
    public void updateNClob( String columnLabel, Reader reader )
    {
    }

    @Override
    public void updateNClob( int columnIndex, Reader reader, long length )
    {
    }

    @Override
    public void updateNClob( String columnLabel, Reader reader, long length )
    {
    }

    @Override
    public void updateNString( int columnIndex, String nString )
    {
    }

    @Override
    public void updateNString( String columnLabel, String nString )
    {
    }

    @Override
    public void updateRowId( int columnIndex, RowId x )
    {
    }

    @Override
    public void updateRowId( String columnLabel, RowId x )
    {
    }

    @Override
    public void updateSQLXML( int columnIndex, SQLXML xmlObject )
    {
    }

    @Override
    public void updateSQLXML( String columnLabel, SQLXML xmlObject )
    {
    }

    /**
     * Reports no wrapped interface, and unwrap returns null for any class.
     */
    @Override
    public boolean isWrapperFor( Class<?> iface )
    {
        return false;
    }

    @Override
    public <T> T unwrap( Class<T> iface )
    {
        return null;
    }

}
