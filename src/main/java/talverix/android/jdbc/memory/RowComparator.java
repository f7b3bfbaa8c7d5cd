/*
 * Orders in-memory result rows, each an Object[], by one column, casting the cells to the Java
 * class that matches the given java.sql.Types code. compare casts both arguments to Object[] and
 * delegates to compareColumn.
 */
package talverix.android.jdbc.memory;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Comparator;

public class RowComparator implements Comparator {
	
	private int column;
	private int type;
	private boolean ascending;
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareColumn((Object[])o1, (Object[])o2);
	}
	
	public RowComparator(int column, int type, boolean ascending) {
		this.column = column;
		this.type = type;
		this.ascending = ascending;
	}

	public int compareColumn(Object[] row1, Object[] row2) {
		int result = 0;
		Object o1,o2;
		// Descending order swaps the operands rather than negating the result, so null handling
		// flips too: nulls sort first when ascending and last when descending.
		if (ascending) {
			o1 = row1[column];
			o2 = row2[column];
	    } else {
			o1 = row2[column];
			o2 = row1[column];
	    }
		
		if (o1 == null || o2 == null) {
			result = o1 == o2 ? 0 : (o1 == null ? -1 : 1);
		} else {
			// Each cast assumes the cell holds the matching class, e.g. Integer for INTEGER, so
			// any other class throws ClassCastException; TINYINT cells are read as Short.
			switch (type) {	
		        case Types.NUMERIC:
		        case Types.DECIMAL:
		        	result = ((BigDecimal)o1).compareTo((BigDecimal)o2);
		        	break;
		        case Types.TINYINT:
		        case Types.SMALLINT:
		        	result = ((Short)o1).compareTo((Short)o2);
		        	break;
		        case Types.INTEGER:
		        	result = ((Integer)o1).compareTo((Integer)o2);
		        	break;
		        case Types.BIGINT:
		        	result = ((Long)o1).compareTo((Long)o2);
		        	break;
		        case Types.FLOAT:
		        case Types.REAL:
		        case Types.DOUBLE:
		        	// Going through Number.doubleValue lets Float and Double cells be compared
		        	// together.
		        	result = Double.compare(((Number)o1).doubleValue(), ((Number)o2).doubleValue());
		        	break;
		        case Types.DATE:
		        	result = ((Date)o1).compareTo((Date)o2);
		        	break;
		        case Types.TIME:
		        	result = ((Time)o1).compareTo((Time)o2);
		        	break;
		        case Types.TIMESTAMP:
		        	result = ((Timestamp)o1).compareTo((Timestamp)o2);
		        	break;
		        case Types.BIT:
		        case Types.BOOLEAN:
		        	result = ((Boolean)o1).compareTo((Boolean)o2);
		        	break;
		        case Types.LONGNVARCHAR:
		        case Types.LONGVARCHAR:
		        case Types.NVARCHAR:
		        case Types.VARCHAR:
		        case Types.CLOB:
		        case Types.CHAR:
		        case Types.NCHAR:
		        	result = ((String)o1).compareTo((String)o2);
		        	break;
		        default:
		        	// Any other type code, e.g. BLOB, stops the sort with this exception.
		        	throw new IllegalArgumentException("Can't sort by column type " + type);
		        }
		}
		
	    return result;
	}
	
	  @Override
	  public boolean equals(Object other) {
	    return false;                 
	  }

}

// end of file
