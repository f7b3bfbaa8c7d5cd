/*
 * Holds one column's description as plain fields, filled by one of four constructors: copied for a
 * given column from a ColumnMetadata or a SqliteResultSetMetaData, built from only an index, a
 * name and a java.sql.Types code, or set argument by argument. The geometry flag is derived from
 * the type name by isGeometryType, but only in the ColumnMetadata and argument-by-argument
 * constructors. Fields a constructor does not set keep Java defaults (null, 0, false); minimum and
 * maximum start at 0.0.
 */
package talverix.android.jdbc.data;

import talverix.android.font.Base64Codec;
import talverix.android.jdbc.sqlite.SqliteResultSetMetaData;

import java.sql.Types;
import java.util.ArrayList;

/**
 * The Class ColumnInfo.
 */
final class ColumnInfo {
	
    protected String catalogName;
    /**
     * The column number passed in; the two metadata constructors also use it as the lookup index
     * for every getter.
     */
    protected int columnIndex;
    protected String className;
    /**
     * -1 in the Types-based constructor for binary, character and blob types, which get no fixed
     * width there.
     */
    protected int displaySize;
    protected String label;
    protected String columnName;
    /**
     * A java.sql.Types code; in the Types-based constructor it alone decides typeName, className
     * and displaySize.
     */
    protected int sqlType;
    protected String typeName;
    protected int precision;
    protected int scale;
    protected String schemaName;
    protected String tableName;
    protected boolean autoIncrement;
    protected boolean caseSensitive;
    protected boolean currency;
    protected boolean definitelyWritable;
    protected int nullable;
    protected boolean readOnly;
    protected boolean searchable;
    protected boolean signed;
    protected boolean writable;
    /**
     * True when typeName, after dropping any prefix up to the first dot, matches one of the names
     * in isGeometryType; stays false in the SqliteResultSetMetaData and Types-based constructors.
     */
    protected boolean geometry;
    
    protected String remarks;
    protected String defaultValue;
    protected String extra;
    protected String comment;
    protected boolean primaryKey;
    protected boolean foreignKey;
    protected String foreignTable;
    protected String foreignColumn;
    protected ArrayList constraints;
    protected String collation;
    protected int updateRule;
    protected int deleteRule;
    protected String sqlDefinition;
    /**
     * In the argument-by-argument constructor this is decoded from a string and is null when that
     * string is null or empty.
     */
    protected byte[] data;
    /**
     * Null whenever the metadata offers no extras.
     */
    protected ExtendedColumnInfo extended;
    protected boolean hidden;
    
	/**
	 * Set only by the ColumnMetadata constructor, from getHeader.
	 */
	protected ResultSetHeaderInfo reference;

	/**
	 * Set by the ColumnMetadata and argument-by-argument constructors only.
	 */
	protected LegendEntry[] children;
	
	/**
	 * indexed, unique and position are set only by the argument-by-argument constructor.
	 */
	protected boolean indexed;
	protected boolean unique;
	protected int position;

	/**
	 * Like hidden, these are set by no constructor and start as false, 0 and null.
	 */
	protected boolean flagged;
	protected int sizeHint;
	protected String alias;
	protected double minimum = 0.00;
	protected double maximum = 0.00;
    
    /**
     * Copies every attribute for column col from meta, one getter per field, so a field holds
     * whatever its paired getter returns for this source. indexed, unique, position, hidden,
     * flagged, sizeHint and alias keep their defaults.
     */
    public ColumnInfo(ColumnMetadata meta, int col) {
        this.catalogName = meta.getCatalogName(col);
        this.columnIndex = col;
        this.className = meta.getColumnClassName(col);
        this.displaySize= meta.getColumnDisplaySize(col);
        this.label = meta.getColumnLabel(col);
        this.columnName = meta.getColumnName(col);
        this.sqlType = meta.getColumnType(col);
        this.typeName = meta.getColumnTypeName(col);
        this.precision = meta.getPrecision(col);
        this.scale = meta.getScale(col);
        this.schemaName = meta.getSchemaName(col);
        this.tableName = meta.getTableName(col);
        this.autoIncrement = meta.isAutoIncrement(col);
        this.caseSensitive = meta.isCaseSensitive(col);
        this.currency = meta.isCurrency(col);
        this.definitelyWritable = meta.isDefinitelyWritable(col);
        this.nullable = meta.isNullable(col);
        this.readOnly = meta.isReadOnly(col);
        this.searchable = meta.isSearchable(col);
        this.signed = meta.isSigned(col);
        this.writable = meta.isWritable(col);
        // Derived from typeName rather than read from meta, so it relies on typeName having been
        // assigned above.
        this.geometry = isGeometryType(this.typeName);
        this.remarks = meta.getTabDest(col);
        this.defaultValue = meta.getColDest(col);
        this.extra = meta.getAuxDest(col);
        this.comment = meta.getQueryCond(col);
        this.primaryKey = meta.isTotal(col);
        this.foreignKey = meta.isHidden(col);
        this.foreignTable = meta.getBackground(col);
        this.foreignColumn = meta.getForeground(col);
        this.constraints = meta.getGroupList(col);
        this.collation = meta.getAttrFormat(col);
        this.updateRule = meta.getAttrCase(col);
        this.deleteRule = meta.getAttrAlways(col);
        this.sqlDefinition = meta.getAttrDefault(col);
        this.data = meta.getRawBytes(col);
        // getExtras is called twice. A null result leaves extended null.
        this.extended = meta.getExtras(col) != null ? new ExtendedColumnInfo(meta.getExtras(col)) : null;
        this.reference = meta.getHeader(col);
        this.children = meta.getRangeStyles(col);
    }
    
	/**
	 * Reads only the standard column attributes plus the column default, which goes into
	 * sqlDefinition. geometry is not derived here, so a geometry column read this way still has
	 * geometry false; remarks, key and constraint fields, data, extended and children stay null or
	 * false.
	 */
	public ColumnInfo(SqliteResultSetMetaData m, int col) {
        this.catalogName = m.getCatalogName(col);
        this.columnIndex = col;
        this.className = m.getColumnClassName(col);
        this.displaySize= m.getColumnDisplaySize(col);
        this.label = m.getColumnLabel(col);
        this.columnName = m.getColumnName(col);
        this.sqlType = m.getColumnType(col);
        this.typeName = m.getColumnTypeName(col);
        this.precision = m.getPrecision(col);
        this.scale = m.getScale(col);
        this.schemaName = m.getSchemaName(col);
        this.tableName = m.getTableName(col);
        this.autoIncrement = m.isAutoIncrement(col);
        this.caseSensitive = m.isCaseSensitive(col);
        this.currency = m.isCurrency(col);
        this.definitelyWritable = m.isDefinitelyWritable(col);
        this.nullable = m.isNullable(col);
        this.readOnly = m.isReadOnly(col);
        this.searchable = m.isSearchable(col);
        this.signed = m.isSigned(col);
        this.writable = m.isWritable(col);
        this.sqlDefinition = m.getColumnDefault(col);
    }

	/**
	 * Builds a description without any metadata: catalog and label are null, precision and scale
	 * 0, and the switch picks typeName, className and displaySize. Example: (3, "qty",
	 * Types.SMALLINT) gives typeName "smallint", className java.lang.Short and displaySize 6.
	 * Schema and table names stay null and geometry stays false, since isGeometryType is not
	 * called.
	 */
	public ColumnInfo(int col, String name, int type) {
        this.columnIndex = col;
        this.catalogName = null;
        this.label = null;
        this.columnName = name;
        this.sqlType = type;
        this.precision = 0;
        this.scale = 0;
        
        switch (type) {
		case Types.INTEGER:
            this.typeName = "integer";
            this.className = Integer.class.getName();
            this.displaySize= 8;
			break;
		case Types.SMALLINT:
            this.typeName = "smallint";
            this.className = Short.class.getName();
            this.displaySize= 6;
			break;
		case Types.BIGINT:
            this.typeName = "long";
            this.className = Long.class.getName();
            this.displaySize= 12;
			break;
		case Types.DECIMAL:
			this.typeName = "decimal";
            this.className = java.math.BigDecimal.class.getName();
            this.displaySize= 12;
			break;
		case Types.DATE:
            this.typeName = "date";
            this.className = java.sql.Date.class.getName();
            this.displaySize= 10;
			break;
			
		case Types.TIME:
            this.typeName = "time";
            this.className = java.sql.Time.class.getName();
            this.displaySize= 8;
			break;
			
		case Types.TIMESTAMP:
            this.typeName = "datetime";
            this.className = java.sql.Timestamp.class.getName();
            this.displaySize= 20;
			break;
			
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
            this.typeName = "binary";
            this.className = "java.lang.Byte[]";
            // -1 marks a width that is not fixed; character and blob types below use the same
            // value.
            this.displaySize= -1;
			break;

		case Types.VARCHAR:
		case Types.NVARCHAR:
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CHAR:
		case Types.NCHAR:
		case Types.CLOB:
            this.typeName = "char";
            this.className = "java.lang.String";
            this.displaySize= -1;
			break;

		case Types.BOOLEAN:
            this.typeName = "boolean";
            this.className = Boolean.class.getName();
            this.displaySize= 6;
			break;
			
		case Types.REAL:
		case Types.FLOAT:
            this.typeName = "float";
            this.className = Float.class.getName();
            this.displaySize= 12;
			break;
		case Types.DOUBLE:
            this.typeName = "double";
            this.className = Double.class.getName();
            this.displaySize= 12;
			break;
			
		case Types.BLOB:
            this.typeName = "blob";
            this.className = java.sql.Blob.class.getName();
            this.displaySize= -1;
			break;
			
		case Types.STRUCT:
            this.typeName = "struct";
            this.className = java.sql.Struct.class.getName();
            this.displaySize= 20;
			break;
			
		case Types.ARRAY:
			this.typeName = "array";
            this.className = java.util.AbstractCollection.class.getName();
			this.displaySize= 20;
			break;

		// Any code not listed, such as Types.NUMERIC, TINYINT or OTHER, becomes a generic "object"
		// column of width 20 with class java.lang.Object.
		default:
            this.typeName = "object";
            this.className = Object.class.getName();
            this.displaySize= 20;
		}
	}
        
    /**
     * Sets each field from its argument; the exceptions are geometry, derived from typeName, data,
     * decoded from the bytes string, and extended, taken from detail. reference, hidden, flagged,
     * sizeHint and alias keep their defaults.
     */
    public ColumnInfo(String catalogName, int columnIndex, String className, int displaySize, String label, String columnName, int sqlType, String typeName, int precision, int scale, String schemaName, String tableName, boolean autoIncrement, boolean caseSensitive, boolean currency, boolean definitelyWritable, int nullable, boolean readOnly, boolean searchable, boolean signed, boolean writable, String remarks, String defaultValue, String extra, String comment, boolean primaryKey, boolean indexed, boolean unique, int position, boolean foreignKey, String foreignTable, String foreignColumn, ArrayList constraints, String collation, int updateRule, int deleteRule, String sqlDefinition, String bytes, ExtendedColumnInfo detail, LegendEntry[] children) {
        this.catalogName = catalogName;
        this.columnIndex = columnIndex;
        this.className = className;
        this.displaySize = displaySize;
        this.label = label;
        this.columnName = columnName;
        this.sqlType = sqlType;
        this.typeName = typeName;
        this.precision = precision;
        this.scale = scale;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.autoIncrement = autoIncrement;
        this.caseSensitive = caseSensitive;
        this.currency = currency;
        this.definitelyWritable = definitelyWritable;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.searchable = searchable;
        this.signed = signed;
        this.writable = writable;
        this.geometry = isGeometryType(this.typeName);
        this.remarks = remarks;
        this.defaultValue = defaultValue;
        this.extra = extra;
        this.comment = comment;
        this.primaryKey = primaryKey;
        this.indexed = indexed;
        this.unique = unique;
        this.position = position;
        this.foreignKey = foreignKey;
        this.foreignTable = foreignTable;
        this.foreignColumn = foreignColumn;
        this.constraints = constraints;
        this.collation = collation;
        this.updateRule = updateRule;
        this.deleteRule = deleteRule;
        this.sqlDefinition = sqlDefinition;
		// A null or empty string gives null data without calling Base64Codec.decode; any other
		// string is passed to it unchanged.
		this.data = bytes != null && bytes.length() > 0 ? Base64Codec.decode(bytes) : null;
        this.extended = detail;
        this.children = children;
	}
    
    /**
     * Compares the type name case-insensitively with a fixed set of geometry and geography names
     * after dropping everything up to and including the first dot, so a qualified name such as
     * "gis.ST_Geometry" matches as "ST_Geometry". Only the first dot is stripped: "a.b.geometry"
     * leaves "b.geometry" and does not match.
     */
    protected static final boolean isGeometryType(String typeName) {
        if(typeName != null) {
	    	int pos = typeName.indexOf('.');
	    	if(pos != -1) {
	    		// Reassigns only the local parameter; the caller's string and the typeName field
	    		// are untouched.
	    		typeName = typeName.substring(pos + 1);
	    	}
	    	
	    	if(typeName.equalsIgnoreCase("geometry") || 
	    	   typeName.equalsIgnoreCase("st_geometry") || 
	    	   typeName.equalsIgnoreCase("sdo_geometry") ||
	    	   typeName.equalsIgnoreCase("geometry") || 
	    	   typeName.equalsIgnoreCase("geography")) {
	    		
	    		return true;
	    	}
       	}
    	// Reached for null, for names with no match, and for names still carrying a prefix after
    	// the first dot is stripped.
    	return false;
	}
}
