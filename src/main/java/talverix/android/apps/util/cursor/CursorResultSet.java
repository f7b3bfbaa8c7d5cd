/*
 * Adapts an Android Cursor to the JDBC ResultSet interface so that code written against ResultSet
 * can read the cursor's rows. Every typed getter goes through getObject(int), which checks the
 * cursor for NULL, asks the column metadata for the java.sql.Types code and calls the matching
 * Cursor getter; the typed getter then casts or converts the boxed value. Name-based getters
 * resolve the name with findColumn, which turns the cursor's 0-based index into a 1-based one, and
 * getObject subtracts one again before each cursor call. Navigation methods move the wrapped
 * cursor directly, so the current row is cursor state that all getters share. Many update, stream
 * and metadata methods throw SQLException with an unsupported-operation message.
 */
package talverix.android.apps.util.cursor;

import android.database.Cursor;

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
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**proxy for android.database.Cursor implementing java.sql.ResultSet */
public class CursorResultSet implements ResultSet {
	/**
	 * Wrapped cursor, whose position is the current row for every getter; navigation methods move
	 * it and close() closes it.
	 */
	private Cursor cursor;
	/**
	 * Metadata created once in the constructor; getObject asks it for each column's java.sql.Types
	 * code using the 1-based index.
	 */
	private CursorMetaData columnInfo;

	/**
	 * Returns the same metadata object that getObject consults, so the types it reports are the
	 * ones that decide how values are converted.
	 */
	@Override
	public ResultSetMetaData getMetaData() {
		return getColumnInfo();
	}

	/**
	 * The metadata is built from the cursor here, once, and every later read reuses it.
	 */
	public CursorResultSet(Cursor cursor) {
		this.cursor = cursor;
		this.columnInfo = new CursorMetaData(cursor,null);
	}
	
	@Override
	public void close() {
		// Closes the wrapped cursor itself, so any other code that holds the same cursor loses it
		// too.
		cursor.close();
	}

	@Override
	public Statement getStatement() throws SQLException {
		throw new SQLException("unsupported opetaration");
	}
	
	
	/**
	 * Exposes the metadata as its concrete CursorMetaData type, which getMetaData hands out as
	 * ResultSetMetaData.
	 */
	public CursorMetaData getColumnInfo() {
		return columnInfo;
	}

	@Override
	public boolean wasNull() {
		return false;
	}

	@Override
	public String getString(int columnIndex) {
		// Works for any column type, because the boxed value from getObject is turned into text
		// with String.valueOf. For example, an INTEGER 42 gives "42" and a BOOLEAN column holding
		// 1 gives "true".
		Object ret = getObject(columnIndex);
		return (ret==null)?(null):(String.valueOf(ret));
	}

	@Override
	public byte getByte(int columnIndex) {
		// SQL NULL comes back as 0. The cast needs a numeric column, so a text, blob, boolean or
		// date column throws ClassCastException. Wider values are narrowed, so a SMALLINT holding
		// 300 gives 44.
		Number ret = (Number) getObject(columnIndex);
		return (ret==null)?(0):(ret.byteValue());
	}

	@Override
	public boolean getBoolean(int columnIndex) {
		// Only BOOLEAN columns produce a Boolean. A numeric column gives true for any nonzero
		// value, and other types throw ClassCastException.
		Object ret = getObject(columnIndex);
		return (ret==null)?(false):((ret instanceof Number)?(((Number)ret).doubleValue()!=0):(((Boolean)ret).booleanValue()));
	}

	@Override
	public short getShort(int columnIndex) {
		// Follows the same cast rule as getByte; an INTEGER holding 70000 narrows to 4464.
		Number ret = (Number) getObject(columnIndex);
		return (ret==null)?(0):(ret.shortValue());
	}

	@Override
	public int getInt(int columnIndex) {
		// A BIGINT outside int range keeps only its low 32 bits, and a REAL or DOUBLE loses its
		// fraction, so 2.9 gives 2.
		Number ret = (Number) getObject(columnIndex);
		return (ret==null)?(0):(ret.intValue());
	}

	@Override
	public long getLong(int columnIndex) {
		// DATE, TIME and TIMESTAMP columns come back from getObject as date objects, not numbers,
		// so reading them here throws ClassCastException; getDate or getTimestamp reads them.
		Number ret = (Number) getObject(columnIndex);
		return (ret==null)?(0):(ret.longValue());
	}

	@Override
	public float getFloat(int columnIndex) {
		// A DOUBLE, NUMERIC or DECIMAL value is rounded to float precision on the way out.
		Number ret = (Number) getObject(columnIndex);
		return (ret==null)?(0):(ret.floatValue());
	}

	@Override
	public double getDouble(int columnIndex) {
		// Integer columns widen exactly up to 2^53, and larger BIGINT values round to the nearest
		// double.
		Number ret = (Number) getObject(columnIndex);
		return (ret==null)?(0):(ret.doubleValue());
	}

	@Deprecated
	@Override
	public BigDecimal getBigDecimal(int columnIndex, int scale) {
		// Only a DECIMAL column yields a BigDecimal here; any other non-null value throws
		// ClassCastException, and NULL gives null.
		return (BigDecimal) getObject(columnIndex);
	}

	@Override
	public byte[] getBytes(int columnIndex) {
		// Returns the array read for BLOB and BINARY-family columns; NULL gives null and every
		// other type throws ClassCastException.
		return (byte[])getObject(columnIndex);
	}

	@Override
	public Date getDate(int columnIndex) {
		Object ret = getObject(columnIndex);
		// Accepts three shapes. A Number is taken as epoch milliseconds, so an INTEGER holding
		// 86400000 gives 1970-01-02 UTC. A java.sql.Date from a DATE column is returned as is, and
		// any other java.util.Date, such as a Timestamp, is copied into a new Date. Text columns
		// throw ClassCastException.
		return (ret==null)?(null):((ret instanceof Number)?(new Date(((Number)ret).longValue())):((ret instanceof Date)?((Date)ret):new Date(((java.util.Date)ret).getTime())));
	}

	
	@Override
	public Time getTime(int columnIndex) {
		// Unlike getDate, this does not accept a numeric column, because the cast to
		// java.util.Date throws ClassCastException. DATE and TIMESTAMP values are rewrapped as
		// Time with the same millisecond count.
		java.util.Date ret = (java.util.Date) getObject(columnIndex);
		return (ret==null)?(null):((ret instanceof Time)?((Time)ret):new Time(ret.getTime()));
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) {
		// A Timestamp from a TIMESTAMP column is returned unchanged; DATE and TIME values become
		// Timestamps with the same milliseconds, and numeric columns throw ClassCastException.
		java.util.Date ret = (java.util.Date) getObject(columnIndex);
		return (ret==null)?(null):((ret instanceof Timestamp)?((Timestamp)ret):new Timestamp(ret.getTime()));
	}

	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		
		throw new SQLException("unsupported operation");
	}

	@Deprecated
	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		
		throw new SQLException("unsupported operation");
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public String getCursorName() throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public Object getObject(int columnIndex) {
		Object ret;
		// ResultSet columns are 1-based, Cursor columns 0-based
		if (cursor.isNull(columnIndex-1)){
			ret = null;
		}else{
			// The metadata is asked with the 1-based index, while each cursor call below subtracts
			// one.
			switch (columnInfo.getColumnType(columnIndex)) {
			case Types.BLOB:
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				ret = cursor.getBlob(columnIndex-1);
				break;
			case Types.CLOB:
			case Types.VARCHAR:
			case Types.CHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
				ret = cursor.getString(columnIndex-1);
				break;
			case Types.BOOLEAN:
				// BOOLEAN is stored as a number: any nonzero value, for example 2, becomes true,
				// and only 0 becomes false.
				ret = cursor.getShort(columnIndex-1)!=0;												
				break;
			case Types.TINYINT:
			case Types.SMALLINT:
				// TINYINT is read as a short as well, so getObject never returns a Byte.
				ret = cursor.getShort(columnIndex-1);
				break;
			case Types.INTEGER:
				ret = cursor.getInt(columnIndex-1);
				break;
			case Types.BIGINT:
				ret = cursor.getLong(columnIndex-1);
				break;
			case Types.FLOAT:
			case Types.REAL:
				ret = cursor.getFloat(columnIndex-1);
				break;
			case Types.DOUBLE:
			// NUMERIC shares the double path and returns a Double, unlike DECIMAL below.
			case Types.NUMERIC:
				ret = cursor.getDouble(columnIndex-1);
				break;
			case Types.DECIMAL:
				// The BigDecimal is built from the double's shortest decimal form, so 0.1 stays
				// 0.1.
				ret = BigDecimal.valueOf(cursor.getDouble(columnIndex-1));
				break;
			case Types.DATE:
				// The three date types hold milliseconds since the epoch in the cursor; a stored 0
				// gives 1970-01-01T00:00:00Z.
				ret = new Date(cursor.getLong(columnIndex-1));
				break;
			case Types.TIME:
				ret = new Time(cursor.getLong(columnIndex-1));
				break;
			case Types.TIMESTAMP:
				ret = new Timestamp(cursor.getLong(columnIndex-1));
				break;
			default:
				// Any other type code falls back to reading the value as text.
				ret = cursor.getString(columnIndex-1);
				break;
			}
		}
		return ret;
	}

	@Override
	public Object getObject(String columnName, Map<String, Class<?>> map) throws SQLException {
		throw new SQLException("unssuported operation");
	}

	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		throw new SQLException("unssuported operation");
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) {
		// Class.cast only checks the boxed value from getObject and converts nothing, so asking
		// for Long from an INTEGER column throws ClassCastException. A NULL column returns null
		// for any requested type.
		return type.cast(getObject(columnIndex));
	}

	@Override
	public <T> T getObject(String columnName, Class<T> type) throws SQLException {
		return getObject(findColumn(columnName), type);
	}

	@Override
	public String getString(String columnName) throws SQLException {
		// Each name-based getter resolves the name once through findColumn and then calls the
		// index form, so an unknown name throws SQLException before the cursor is read.
		return getString(findColumn(columnName));
	}

	@Override
	public byte getByte(String columnName) throws SQLException {
		return getByte(findColumn(columnName));
	}

	@Override
	public boolean getBoolean(String columnName) throws SQLException {
		return getBoolean(findColumn(columnName));
	}

	@Override
	public short getShort(String columnName) throws SQLException {
		return getShort(findColumn(columnName));
	}

	@Override
	public int getInt(String columnName) throws SQLException {
		return getInt(findColumn(columnName));
	}

	@Override
	public long getLong(String columnName) throws SQLException {
		return getLong(findColumn(columnName));
	}

	@Override
	public float getFloat(String columnName) throws SQLException {
		return getFloat(findColumn(columnName));
	}

	@Override
	public double getDouble(String columnName) throws SQLException {
		return getDouble(findColumn(columnName));
	}

	@Deprecated
	@Override
	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnName), scale);
	}

	@Override
	public byte[] getBytes(String columnName) throws SQLException {
		return getBytes(findColumn(columnName));
	}

	@Override
	public Date getDate(String columnName) throws SQLException {
		return getDate(findColumn(columnName));
	}
	
	@Override
	public Date getDate(String columnName, Calendar cal) throws SQLException {
		// Unlike getAsciiStream(String), this name form throws without calling findColumn, so an
		// unknown name gets the unsupported-operation message, not the column-not-defined one.
		throw new SQLException("unssuported operation");
	}

	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		throw new SQLException("unssuported operation");
	}

	@Override
	public Time getTime(String columnName) throws SQLException {
		return getTime(findColumn(columnName));
	}

	@Override
	public Timestamp getTimestamp(String columnName) throws SQLException {
		return getTimestamp(findColumn(columnName));
	}

	@Override
	public InputStream getAsciiStream(String columnName) throws SQLException {
		// findColumn runs before the index form throws, so an unknown name reports the missing
		// column, not the unsupported operation.
		return getAsciiStream(findColumn(columnName));
	}

	@Deprecated
	@Override
	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return getUnicodeStream(findColumn(columnName));
	}

	@Override
	public InputStream getBinaryStream(String columnName) throws SQLException {
		return getBinaryStream(findColumn(columnName));
	}

	@Override
	public Object getObject(String columnName) throws SQLException {
		return getObject(findColumn(columnName));
	}

	@Override
	public int findColumn(String columnName) throws SQLException {
		// Cursor.getColumnIndex returns -1 for an unknown name, which becomes SQLException. A
		// found index is shifted up by one, so cursor column 0 becomes ResultSet column 1,
		// matching the minus one in getObject.
		int ret = cursor.getColumnIndex(columnName);
		if (ret<0){
			throw new SQLException("column '" + columnName + "' not defined in ResultSet");
		}else{
			ret++;
		}
		return ret;
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		
		throw new SQLException("unsupported operation");
	}

	@Override
	public void clearWarnings() throws SQLException {
		
		throw new SQLException("unsupported operation");
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		
		throw new SQLException("unsupported operation");
	}

	@Override
	public Reader getCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(findColumn(columnName));
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) {
		// Example: a REAL column holding 0.1 arrives as a Float, widens to the double
		// 0.100000001490116119384765625, and that exact value becomes the BigDecimal. A DECIMAL
		// column holding 0.1 gives 0.1.
		Object ret = getObject(columnIndex);
		// A BigDecimal from a DECIMAL column is returned as is, while other numbers pass through
		// double and keep its exact binary value. Text columns throw
		// ClassCastException.
		return (ret==null)?(null):((ret instanceof BigDecimal)?((BigDecimal)ret):new BigDecimal(((Number)ret).doubleValue()));	
	}

	@Override
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return getBigDecimal(findColumn(columnName));
	}

	@Override
	public boolean next() {
		// Moves the shared cursor forward one row and returns false when no row follows.
		return cursor.moveToNext();
	}

	@Override
	public boolean previous() {
		// Moves the shared cursor back one row and returns false when no row precedes it.
		return cursor.moveToPrevious();
	}

	@Override
	public boolean isBeforeFirst() {
		return cursor.isBeforeFirst();
	}

	@Override
	public boolean isAfterLast() {
		return cursor.isAfterLast();
	}

	@Override
	public boolean isFirst() {
		// An empty cursor reports false here and in isLast, as it has no rows.
		return (cursor.getCount()==0)?(false):(cursor.isFirst());
	}

	@Override
	public boolean isLast() {
		return (cursor.getCount()==0)?(false):(cursor.isLast());
	}

	@Override
	public void beforeFirst() {
		// Moving to row 0 and then one step back leaves the cursor at position -1, before the
		// first row, where the next call to next() reads row 1.
		cursor.moveToFirst();
		cursor.moveToPrevious();
		
	}

	@Override
	public void afterLast() throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public boolean first() {
		return cursor.moveToFirst();
	}

	@Override
	public boolean last() {
		return cursor.moveToLast();
	}

	@Override
	public int getRow() {
		// Converts the 0-based cursor position to a 1-based row number, so position 0 gives row 1.
		// An empty cursor reports 0, and a cursor before its first row is at position -1 and also
		// reports 0.
		return (cursor.getCount()==0)?(0):(cursor.getPosition()+1);
	}

	@Override
	public boolean absolute(int row) {
		// JDBC row 1 is cursor position 0, so absolute(3) moves to position 2 and absolute(0) goes
		// to position -1, before the first row.
		return cursor.moveToPosition(row-1);
	}

	@Override
	public boolean relative(int rows) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		throw new SQLException("unsupported operation");

	}

	@Override
	public int getFetchDirection() throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public int getFetchSize() throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public int getConcurrency() {
		// Reported as read-only; the row-changing methods that change rows throw SQLException.
		return ResultSet.CONCUR_READ_ONLY;
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public boolean rowInserted() {
		return false;
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateInt(int columnIndex, int x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		// Drops the scale or length and forwards to the two-argument form, which throws.
		updateObject(columnIndex,x);
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw new SQLException("unsupported operation");

	}

	@Override
	public void updateNull(String columnName) throws SQLException {
		// The name is resolved first, so an unknown column fails with the column-not-defined
		// message; otherwise the index form throws.
		updateNull(findColumn(columnName));
	}

	@Override
	public void updateBoolean(String columnName, boolean x) throws SQLException {
		updateBoolean(findColumn(columnName), x);
	}

	@Override
	public void updateByte(String columnName, byte x) throws SQLException {
		// From here on, most name-based update methods throw directly without resolving the name,
		// while updateNull, updateBoolean and the two-argument updateObject call findColumn first.
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateShort(String columnName, short x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateInt(String columnName, int x) throws SQLException {
		throw new SQLException("unsupported operation");

	}

	@Override
	public void updateLong(String columnName, long x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateFloat(String columnName, float x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateDouble(String columnName, double x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateString(String columnName, String x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateBytes(String columnName, byte[] x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateDate(String columnName, Date x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateTime(String columnName, Time x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateObject(String columnName, Object x, int scaleOrLength) throws SQLException {
		throw new SQLException("unsupported operation");
		
	}

	@Override
	public void updateObject(String columnName, Object x) throws SQLException {
		updateObject(findColumn(columnName), x);
	}

	@Override
	public Clob getClob(String columnName) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public Clob getClob(int i) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public Blob getBlob(String columnName) throws SQLException {
		// The name is checked through findColumn before the index form is called, so an unknown
		// name throws SQLException.
		return getBlob(findColumn(columnName));
	}

	@Override
	public Blob getBlob(int i) {
		return null;
	}

	@Override
	public Array getArray(String columnName) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public Array getArray(int i) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public Time getTime(String columnName, Calendar cal) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public Ref getRef(int i) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public Ref getRef(String colName) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public URL getURL(int columnIndex) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public URL getURL(String columnName) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public int getType() {
		// Reported as scrollable because previous, first, last and absolute move the cursor in
		// either direction or to any position.
		return ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	@Override
	public void refreshRow() throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void insertRow() throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateRow() throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void deleteRow() throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		throw new SQLException("unsupported operation");
	}


	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateRef(String columnName, Ref x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateBlob(String columnName, Blob x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateClob(String columnName, Clob x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public void updateArray(String columnName, Array x) throws SQLException {
		throw new SQLException("unsupported operation");
	}

	@Override
	public int getHoldability() {
		// Returns a fixed holdability constant without consulting the cursor.
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) {
		return null;
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) {
		return null;
	}

	@Override
	public NClob getNClob(int columnIndex) {
		return null;
	}

	@Override
	public NClob getNClob(String columnLabel) {
		return null;
	}

	@Override
	public String getNString(int columnIndex) {
		return null;
	}

	@Override
	public String getNString(String columnLabel) {
		return null;
	}

	@Override
	public RowId getRowId(int columnIndex) {
		return null;
	}

	@Override
	public RowId getRowId(String columnLabel) {
		return null;
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) {
		return null;
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) {
		return null;
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x) {
		
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x) {
		
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length) {
		
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, long length) {
		
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x) {
		
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x) {
		
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length) {
		
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, long length) {
		
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream) {
		
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream) {
		
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream, long length) {
		
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream, long length) {
		
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x) {
		
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader) {
		
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length) {
		
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, long length) {
		
	}

	@Override
	public void updateClob(int columnIndex, Reader reader) {
		
	}

	@Override
	public void updateClob(String columnLabel, Reader reader) {
		
	}

	@Override
	public void updateClob(int columnIndex, Reader reader, long length) {
		
	}

	@Override
	public void updateClob(String columnLabel, Reader reader, long length) {
		
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x) {
		
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader) {
		
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length) {
		
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) {
		
	}

	@Override
	public void updateNClob(int columnIndex, NClob nClob) {
		
	}

	@Override
	public void updateNClob(String columnLabel, NClob nClob) {
		
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader) {
		
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader) {
		
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader, long length) {
		
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader, long length) {
		
	}

	@Override
	public void updateNString(int columnIndex, String nString) {
		
	}

	@Override
	public void updateNString(String columnLabel, String nString) {
		
	}

	@Override
	public void updateRowId(int columnIndex, RowId x) {
		
	}

	@Override
	public void updateRowId(String columnLabel, RowId x) {
		
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) {
		
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML xmlObject) {
		
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		// Reports that no interface can be unwrapped from this object.
		return false;
	}

	@Override
	public Object unwrap(Class iface) {
		return null;
	}
}
