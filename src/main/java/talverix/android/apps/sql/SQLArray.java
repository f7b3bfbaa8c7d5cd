/*
 * Copies every row of an SQLBean query into memory, so values stay readable after the cursor is
 * closed. It maps each column name to its index. Each non-null cell is stored as a Java object,
 * chosen by the java.sql.Types code that the bean reports for that column. The typed getters
 * convert these stored objects on demand.
 */
package talverix.android.apps.sql;

import android.database.Cursor;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SQLArray {

	private ArrayList m_rows;
	private HashMap m_cols;
	
	/**
	 * where, args and sort go to getCursor unchanged, and the cursor is closed once all rows are
	 * copied.
	 */
	public SQLArray(SQLBean sqlBean, String where, String[] args, String sort) {
		m_rows = new ArrayList();
		m_cols = new HashMap();
		// first iteration to determine columns
		Cursor cur = sqlBean.getCursor(where, args, sort);
		int cols = cur.getColumnCount();
		for( int c=0; c<cols; c++ ) {
			m_cols.put(cur.getColumnName(c), c);
		}
		// second iteration with values
		while( cur.moveToNext() ) {
			Object[] row = new Object[cols];
			m_rows.add(row);
			for( int c=0; c<cols; c++ ) {
				String columnName = cur.getColumnName(c);
				if( cur.isNull(c) ) {
					row[c] = null; 
				} else {
					switch( sqlBean.getColumnType(columnName) ) {
						case -6: /*TINYINT*/
						case 4: /*INTEGER*/
						case 5: /*SMALLINT*/
							row[c] = Integer.valueOf(cur.getInt(c));
							break;
						case -5: /*BIGINT*/
						case 91: /*DATE*/
						case 92: /*TIME*/
						case 93: /*TIMESTAMP*/
							row[c] = Long.valueOf(cur.getLong(c));
							break;
						case -4: /*LONGVARBINARY*/
						case -3: /*VARBINARY*/
						case -2: /*BINARY*/
						case 2004: /*BLOB*/
							row[c] = cur.getBlob(c);
							break;
						case 16: /*BOOLEAN*/
							// Any non-zero integer is stored as TRUE.
							row[c] = cur.getInt(c)==0?Boolean.FALSE:Boolean.TRUE;
							break;
						case 2: /*NUMERIC*/
						case 3: /*DECIMAL*/
						case 6: /*FLOAT*/
						case 7: /*REAL*/
						case 8: /*DOUBLE*/
							row[c] = Double.valueOf(cur.getDouble(c));
							break;
						default:
							row[c] = cur.getString(c);
							break;
					}
				}
			}
		}
		cur.close();
	}

	public int size() {
		return m_rows.size();
	}
	
	/**
	 * An unknown column throws SQLException listing the known column map. A row outside
	 * 0..size()-1 throws IndexOutOfBoundsException from ArrayList.get.
	 */
	public Object get(int row, String col) throws SQLException {
		Integer idx = (Integer) m_cols.get(col);
		if( idx==null ) {
			throw new SQLException("no such column name '" + col + "' in " + m_cols);
		}
		return ((Object[]) m_rows.get(row))[idx.intValue()];
	}

	public String getString(int row, String col) throws SQLException {
		Object o = get(row, col);
		return o!=null?String.valueOf(o):null;
	}

	/**
	 * Numbers count as true when non-zero, so 0.0 gives false and 2 gives true. Other values go
	 * through Boolean.valueOf, so "TRUE" gives true and null, read as "null", gives false.
	 */
	public boolean getBoolean(int row, String col) throws SQLException {
		Object o = get(row, col);
		return o instanceof Boolean
			?((Boolean) o).booleanValue()
			:o instanceof Number
				?((Number) o).doubleValue() != 0D
				:Boolean.valueOf(String.valueOf(o)).booleanValue();
	}

	/**
	 * A String cell such as "42" is parsed, so text columns holding digits still read as ints.
	 */
	public int getInt(int row, String col) throws SQLException {
		Object o = get(row, col);		
		return o instanceof Number
				?((Number) o).intValue()
				:Integer.parseInt(String.valueOf(o));
	}

	public long getLong(int row, String col) throws SQLException {
		Object o = get(row, col);
		// A null value reaches parseLong("null") and throws NumberFormatException.
		return o instanceof Number
				?((Number) o).longValue()
				:Long.parseLong(String.valueOf(o));
	}

	/**
	 * Goes through the string form, so a stored Double 1.5 reads back as 1.5f.
	 */
	public float getFloat(int row, String col) throws SQLException {
		return Float.parseFloat(getString(row, col));		
	}

	public double getDouble(int row, String col) throws SQLException {
		return Double.parseDouble(getString(row, col));
	}

	/**
	 * The stored long is taken as milliseconds since the epoch.
	 */
	public Date getDate(int row, String col) throws SQLException {
		return new Date(getLong(row, col));		
	}

	public Timestamp getTimestamp(int row, String col) throws SQLException {
		return new Timestamp(getLong(row, col));		
	}

}
