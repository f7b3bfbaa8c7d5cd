/*
 * Pairs one row's values with the ExtendedResultSet headers belonging to it, storing both arrays
 * as passed.
 */
package talverix.android.jdbc.data;

public class RowData {
	private Object[] values;
	public ExtendedResultSet[] headers;
	
	public RowData(Object[] values, ExtendedResultSet[] headers) {
		super();
		this.values = values;
		this.headers = headers;
	}

	public Object[] getValues() {
		return values;
	}

	public ExtendedResultSet[] getHeaders() {
		return headers;
	}
	
	
}
