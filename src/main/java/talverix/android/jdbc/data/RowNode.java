package talverix.android.jdbc.data;

import java.sql.SQLException;
import java.util.ArrayList;

public class RowNode {
	private ArrayList children = new ArrayList();
	private Object		value;
	
	private ExtendedResultSet[] headers = null;
	
	public RowNode(Object value) {
		super();
		this.value = value;
	}

	@Override
	public String toString() {
		return children.size() > 0 ? value + " " + children + " " + (headers != null? "H" : "") : value + " " + (headers != null? "H" : "");
	}

	public Object getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Returns the value from the first header that has the column, or 0 when no header has it or
	 * no headers are set.
	 */
	public float getFloat2(String string) throws SQLException {
		float result = 0;
		if (headers != null) {
			for (int i=0; i < headers.length; i++) {
				if (headers[i].hasColumn(string)) {
					result = headers[i].getFloat(string);
					break;
				}
			}
			
		}
		return result;
	}

	public RowNode getChild(int index) {
		return (RowNode) children.get(index);
	}

	/**
	 * Returns the number of children of this node. Returns 0 if the node
	 * has no children.
	 * 
	 * @return the number of children of this node
	 */
	public int getChildCount() {
		return children.size();
	}

	public int getColumnCount() {
		// A terminal node counts the rows of its first header instead of counting children.
		return hasChildren() ? children.size() : (headers != null ? headers[0].getRowCount() : 0);
	}
	
	/**
	 * Returns true if this node has children, that is, if it is not a
	 * terminal node.
	 * 
	 * @return true if this node has at least one child
	 */
	public boolean hasChildren() {
		return children.size() > 0;
	}
	
	public RowNode[] getChildren() {
		return (RowNode[]) children.toArray(new RowNode[children.size()]);
	}

	protected RowNode addChild(Object category) {
		RowNode child = new RowNode(category);
		children.add(child);
		return child;
	}
	
	/**
	 * Inserts one row into the tree, one column per level: row[index] picks or creates a child,
	 * the call recurses with index + 1, and the node for the last column receives the headers.
	 * Only the latest child is reused, so rows must arrive sorted by their leading columns for
	 * equal categories to share a node.
	 */
	protected void addRow(int index, Object[] row, ExtendedResultSet[] headers) {
		Object category = row[index];
		RowNode node = null;
		
		if (children.size() > 0) {
			node = (RowNode) children.get(children.size() - 1);
			// A last child whose value is null takes the row only when its category is null too.
			if (node.value == null ? category == null : node.value.equals(category)) {
				;
			} else {
				node = addChild(category);
			}
		} else {
			node = addChild(category);
		}

		
		if (index < row.length -1) {
			node.addRow(index + 1, row, headers);
		} else {
			node.setHeaders(headers);
		}
		
	}
	
	public ExtendedResultSet getHeader() {
		return (headers != null ? headers[0] : null);
	}

	public ExtendedResultSet[] getHeaders() {
		if (hasChildren()) {
			throw new IllegalArgumentException("RS headers can't be get for non terminal node");
		}
		return headers;
	}
	
	/**
	 * Only terminal nodes may hold headers. addRow sets them on the node for the last column.
	 */
	protected void setHeaders(ExtendedResultSet[] headers) {
		if (hasChildren()) {
			throw new IllegalArgumentException("RS headers can't be set for non terminal node");
		}
		this.headers = headers;
	}
}
