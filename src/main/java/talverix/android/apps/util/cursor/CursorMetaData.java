package talverix.android.apps.util.cursor;

import android.database.Cursor;

import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.HashMap;
import java.util.Locale;

public class CursorMetaData implements ResultSetMetaData {

  protected String tableName;

  protected String[] columnNames;

  protected int[] columnTypes;

  protected int[] scales;

  protected int[] displaySizes;

  protected boolean[] nullables;

  protected String[] defaultValues;

  /**
   * Database column type names mapped to {@link java.sql.Types} codes.
   *
   */
  static HashMap SQL_TYPES = new HashMap();
  /**
   * Keys are lower-case base type names with no size suffix, as sqlTypeCode looks them up. Literal
   * numbers are java.sql.Types codes, e.g. -5 is BIGINT, 12 VARCHAR and -1 LONGVARCHAR.
   */
  static
  {
    SQL_TYPES.put( "bit",  -7);
    SQL_TYPES.put( "boolean",  16);
    SQL_TYPES.put( "tinyint",  -6);
    SQL_TYPES.put( "smallint",  5);
    SQL_TYPES.put( "integer",  4);
    SQL_TYPES.put( "long",  -5);
    SQL_TYPES.put( "bigint",  -5);
    SQL_TYPES.put( "real",  7);
    SQL_TYPES.put( "float",  6);
    SQL_TYPES.put( "double",  8);
    SQL_TYPES.put( "numeric",  2);
    SQL_TYPES.put( "decimal",  3);
    SQL_TYPES.put( "date",  Types.DATE);
    SQL_TYPES.put( "time",  Types.TIME);
    SQL_TYPES.put( "timestamp",  Types.TIMESTAMP);
    SQL_TYPES.put( "blob",  Types.BLOB);
    SQL_TYPES.put( "clob",  Types.CLOB);
    SQL_TYPES.put( "varchar",  12);
    SQL_TYPES.put( "lvarchar",  -1);
    SQL_TYPES.put( "longvarchar",  -1);
    SQL_TYPES.put( "char",  1);
  }

  /**
   * Fills a meta data package from a curosr.
   *
   * @param cursor The cursor to extract data from.
   * @param columnInfoCursor
   *          If non-null, query like "pragma table_info(t)" . If null, type info and displaysize info will not
   *          be correct
   */
  @SuppressWarnings("boxing")
  public CursorMetaData( Cursor cursor, Cursor columnInfoCursor ) {
    // All arrays are sized to the cursor's column count. Index i holds column i+1.
    this.columnNames = new String[ cursor.getColumnCount() ];
    this.columnTypes = new int[ cursor.getColumnCount() ];
    this.scales = new int[ cursor.getColumnCount() ];
    this.displaySizes = new int[ cursor.getColumnCount() ];
    this.nullables = new boolean[ cursor.getColumnCount() ];
    this.defaultValues = new String[ cursor.getColumnCount() ];
    HashMap nameMap = new HashMap();
    // Types are guessed from the first row's values, because SQLite types each value rather than
    // each column. With no rows every column is CHAR with size 0 unless table info follows.
    if (cursor.moveToFirst()) {
      for (int i=0; i<this.columnNames.length; i++) {
        // Type info & table info
        this.columnNames[ i ] = cursor.getColumnName( i );
        nameMap.put( this.columnNames[ i ], i );
        int type = cursor.getType( i );
        if (type == Cursor.FIELD_TYPE_STRING) {
          this.columnTypes[ i ] = Types.CHAR;
          this.displaySizes[ i ] = 20;
        }
        if (type == Cursor.FIELD_TYPE_INTEGER) {
          // SQLite integers are 64-bit, hence BIGINT.
          this.columnTypes[ i ] = Types.BIGINT;
          this.displaySizes[ i ] = 12;
        } else if (type == Cursor.FIELD_TYPE_FLOAT) {
          this.columnTypes[ i ] = Types.FLOAT;
          this.scales[ i ] = 4;
          this.displaySizes[ i ] = 12;
        } else if (!cursor.isNull( i ) && type == Cursor.FIELD_TYPE_BLOB) {
          this.columnTypes[ i ] = Types.BLOB;
          this.displaySizes[ i ] = 10;
        } else {
          this.columnTypes[ i ] = Types.CHAR;
          this.displaySizes[ i ] = 20;
        }
      }
      // Puts the cursor back before the first row so callers can start iterating with moveToNext.
      cursor.moveToPrevious(); // move back to 0 state (ie before first)
    } else {
      // Table info
      for (int i=0; i<this.columnNames.length; i++) {
        this.columnNames[ i ] = cursor.getColumnName( i );
        this.columnTypes[ i ] = Types.CHAR;
        nameMap.put( this.columnNames[ i ], i );
      }
    }

    // Table info replaces type, not-null flag, default, size and scale for each matching column
    // name. Names missing from the cursor are ignored. With duplicate column names only the last
    // index is updated. The info cursor is closed here.
    if (columnInfoCursor != null) {
      // Set column info from cursor
      try {
      while( columnInfoCursor.moveToNext()) {
        String name = columnInfoCursor.getString( columnInfoCursor.getColumnIndexOrThrow( "name" ));
        String type = columnInfoCursor.getString( columnInfoCursor.getColumnIndexOrThrow( "type" ));
        boolean notNull = columnInfoCursor.getInt( columnInfoCursor.getColumnIndexOrThrow( "notnull" )) != 0;
        String defaultValue = columnInfoCursor.getString( columnInfoCursor.getColumnIndexOrThrow( "dflt_value" ));
        if (nameMap.containsKey( name )) {
          int col = (Integer)nameMap.get( name );
          this.columnTypes[col] = sqlTypeCode( type );
          this.nullables[ col] = notNull;
          this.defaultValues[ col] = defaultValue;
          this.displaySizes[ col] = displaySize( type );
          this.scales[ col] = scale( type );
        }
      }
      } finally {
        columnInfoCursor.close();
      }
    }
  }

  /**
   * Drops any "(size)" suffix and lower-cases with Locale.US so lookup does not depend on the
   * device locale, e.g. "VARCHAR(40)" gives 12. Unknown names fall back to CHAR with a warning on
   * stderr.
   */
  private final static int sqlTypeCode( String tableInfoType ) {
    int bracket = tableInfoType.indexOf( '(' );
    if (bracket != -1) {
      tableInfoType = tableInfoType.substring( 0, bracket );
    }
    tableInfoType = tableInfoType.toLowerCase( Locale.US );
    Integer type = (Integer)SQL_TYPES.get( tableInfoType );
    int toRet = -1;
    if (type != null) {
      toRet = type;
    } else {
      System.err.println( "*** WARNING: UNKNOWN SQLTYPE " + tableInfoType + " returning CHAR" );
      toRet = Types.CHAR;
    }
    return toRet;
  }

  /**
   * A "(p)" or "(p,s)" suffix gives p directly, e.g. "DECIMAL(10,2)" gives 10. Otherwise a default
   * is chosen per type code. A non-numeric p throws NumberFormatException.
   */
  private final static int displaySize( String tableInfoType ) {
    int siz = 0;
    int b = tableInfoType.indexOf( "(" );
    int e = tableInfoType.indexOf( ")" );
    if (e > b) {
      int c = tableInfoType.indexOf( "," );
      if (c == -1) {
        c = e;
      }
      String szStr = tableInfoType.substring( b + 1, c );
      siz = Integer.parseInt( szStr );
    } else {
      // default displaysize
      switch ( sqlTypeCode( tableInfoType ) ) {
        case -5: // bigint
          siz = 12;
          break;
        case 4: // int
          siz = 11;
          break;
        case 5: // smallint
          siz = 6;
          break;
        case 6: // float
          siz = 14;
          break;
        case 8: // double
          siz = 16;
          break;
        case 91: // date
          siz = "dd-mm-yyyy".length();
          break;
        case 93: // timestamp
          siz = "dd-mm-yyyy HH:mm:ss".length();
          break;
        default:
          siz = 255;
          break;
      }
    }
    return siz;
  }

  /**
   * Reads s from "(p,s)", e.g. "DECIMAL(10,2)" gives 2. With "(p)" alone p is returned. No
   * brackets give 0.
   */
  private final static int scale( String tableInfoType ) {
    int scale = 0;
    int b = tableInfoType.indexOf( "(" );
    int e = tableInfoType.indexOf( ")" );
    if (e > b) {
      int c = tableInfoType.indexOf( "," );
      if (c == -1) {
        c = b;
      }
      String szStr = tableInfoType.substring( c + 1, e );
      scale = Integer.parseInt( szStr );
    }
    return scale;
  }

  /**
   * @return This result's column count.
   */
  @Override
  public final int getColumnCount() {
    return this.columnNames.length;
  }

  /**
   * @param column The column number
   * @return This result's catalog name.
   */

  @Override
  public final String getCatalogName( int column ) {
    return null;
  }

  /**
   * Gets the fully-qualified name of the Java class whose instances should be passed to the method
   * <code>ResultSet.getObject</code>
   *
   * @param column The column number
   * @return This result's fully-qualified class name.
   */
  @Override
  public final String getColumnClassName( int column ) {
    return null ;
  }

  /**
   * @param column The column number
   * @return This result's column display size.
   */
  @Override
  public final int getColumnDisplaySize( int column ) {
    // column is 1-based. 0 or a number above the count throws ArrayIndexOutOfBoundsException, as
    // in the other per-column getters.
    return this.displaySizes[ column-1 ];
  }

  /**
   * Gets the designated column's name.
   *
   * @param column The column number
   * @return This result's column name.
   */
  @Override
  public final String getColumnName( int column ) {
    return this.columnNames[ column-1 ];
  }

  /**
   * Gets the designated column's suggested title for use in printouts and displays.
   *
   * @param column The column number
   * @return This result's column label.
   */
  @Override
  public final String getColumnLabel( int column ) {
    return null;
  }

  /**
   * Retrieves the designated column's SQL type.
   *
   * @param column The column number
   * @return This result's column type from {@link java.sql.Types}.
   */
  @Override
  public final int getColumnType( int column ) {
    return this.columnTypes[ column-1 ];
  }

  /**
   * Retrieves the designated column's database SQL type name.
   *
   * @param column The column number
   * @return This result's column type as a name string.
   */
  @Override
  public final String getColumnTypeName( int column ) {
    // The name comes from the stored type code, not the declared text, so "lvarchar" reports
    // LONGVARCHAR.
    return sqlTypeName( this.columnTypes[ column-1 ]);
  }

  /**
   * @param column The column number
   * @return This result's column precision (always 0).
   */
  @Override
  public final int getPrecision( int column ) {
    return 0;
  }

  /**
   * @param column The column number
   * @return This result's column scale.
   */
  @Override
  public final int getScale( int column ) {
    return this.scales[ column-1 ];
  }

  /**
   * @param column The column number
   * @return This result's schema name - always null.
   */
  @Override
  public final String getSchemaName( int column ) {
    return null ;
  }

  /**
   * @param column The column number
   * @return This result's table name, or null if unknown.
   */
  @Override
  public final String getTableName( int column ) {
    return this.tableName;
  }

  /**
   * Indicates whether the designated column is automatically numbered.
   *
   * @param column The column number
   * @return Whether the column is auto-numbered (true only for "rowid").
   */
  @Override
  public final boolean isAutoIncrement( int column ) {
    // Only a column named exactly "rowid" counts. The comparison is case-sensitive.
    return this.columnNames[ column-1 ].equals( "rowid" );
  }

  /**
   * Indicates whether a column’s case matters.
   *
   * @param column The column number
   * @return Whether the column is case-sensitive (always false).
   */
  @Override
  public final boolean isCaseSensitive( int column ) {
    return false;
  }

  /**
   * Indicates whether the designated column is a cash value.
   *
   * @param column The column number
   * @return Whether the column is currency (always false).
   */
  @Override
  public final boolean isCurrency( int column ) {
    return false;
  }

  /**
   * Indicates whether it is definitely possible to write to a column.
   *
   * @param column The column number
   * @return Whether the column is definitely writtable (always true).
   */
  @Override
  public final boolean isDefinitelyWritable( int column ) {
    return true;
  }

  /**
   * Indicates whether values in the designated column can be set to NULL
   *
   * @param column The column number
   * @return Whether the column is nullable.
   */
  @Override
  public final int isNullable( int column ) {
    // nullables holds the table_info notnull flag, so true maps to columnNoNulls. Without table
    // info every column reports columnNullable.
    return this.nullables[ column-1 ] ? ResultSetMetaData.columnNoNulls : ResultSetMetaData.columnNullable;
  }

  /**
   * Indicates whether the designated column is definitely not writable.
   *
   * @param column The column number
   * @return Whether the column is definitely not writable (always false).
   */
  @Override
  public final boolean isReadOnly( int column ) {
    return false;
  }

  /**
   * Indicates whether it is possible to use the designated column in a where clause.
   *
   * @param column The column number
   * @return Whether the column is searchable (always true).
   */
  @Override
  public final boolean isSearchable( int column ) {
    return true;
  }

  /**
   * Indicates whether values in the designated column are signed numbers.
   *
   * @param column The column number
   * @return Whether the column is signed.
   */
  @Override
  public final boolean isSigned( int column ) {
    return false;
  }

  /**
   * Indicates whether it is possible for a write on the designated column to succeed.
   *
   * @param column The column number
   * @return Whether the column is writable (true when the table name is known).
   */
  @Override
  public final boolean isWritable( int column ) {
    // tableName starts null, so columns are writable only once it has been set.
    return this.tableName != null;
  }

  @Override
  public boolean isWrapperFor( Class iface ) {
    return false;
  }

  @Override
  public Object unwrap( Class iface ) {
    return null;
  }

  /**
   * Unknown codes come out as the number in brackets, e.g. "[9999]".
   */
  private final static String sqlTypeName( int columnTypes ) {
    switch ( columnTypes) {
      case java.sql.Types.BIT:
        return "BIT";

      case java.sql.Types.BOOLEAN:
        return "BOOLEAN";

      case java.sql.Types.TINYINT:
        return "TINYINT";

      case java.sql.Types.SMALLINT:
        return "SMALLINT";

      case java.sql.Types.INTEGER:
        return "INTEGER";

      case java.sql.Types.BIGINT:
        return "BIGINT";

      case java.sql.Types.FLOAT:
        return "FLOAT";

      case java.sql.Types.REAL:
        return "REAL";

      case java.sql.Types.DOUBLE:
        return "DOUBLE";

      case java.sql.Types.NUMERIC:
        return "NUMERIC";

      case java.sql.Types.DECIMAL:
        return "DECIMAL";

      case java.sql.Types.CHAR:
        return "CHAR";

      case java.sql.Types.VARCHAR:
        return "VARCHAR";

      case java.sql.Types.LONGVARCHAR:
        return "LONGVARCHAR";

      case java.sql.Types.DATE:
        return "DATE";

      case java.sql.Types.TIME:
        return "TIME";

      case java.sql.Types.TIMESTAMP:
        return "TIMESTAMP";

      case java.sql.Types.BINARY:
        return "BINARY";

      case java.sql.Types.VARBINARY:
        return "VARBINARY";

      case java.sql.Types.LONGVARBINARY:
        return "LONGVARBINARY";

      case java.sql.Types.NULL:
        return "NULL";

      case java.sql.Types.OTHER:
        return "OTHER";

      case java.sql.Types.JAVA_OBJECT:
        return "JAVA_OBJECT";

      case java.sql.Types.DISTINCT:
        return "DISTINCT";

      case java.sql.Types.STRUCT:
        return "STRUCT";

      case java.sql.Types.ARRAY:
        return "ARRAY";

      case java.sql.Types.BLOB:
        return "BLOB";

      case java.sql.Types.CLOB:
        return "CLOB";

      case java.sql.Types.REF:
        return "REF";

      case java.sql.Types.NCHAR:
        return "NCHAR";

      case java.sql.Types.NVARCHAR:
        return "NVARCHAR";

      case java.sql.Types.LONGNVARCHAR:
        return "LONGNVARCHAR";

      default:
        return "[" + columnTypes + "]";
    }
  }

}
