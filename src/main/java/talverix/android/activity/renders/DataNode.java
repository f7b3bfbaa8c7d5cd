/*
 * Tree node whose value is a Bubble and which can carry a result set. computeValue adds leaf
 * values up into their parents, and findNode walks down through the children whose bubbles contain
 * a point.
 */
package talverix.android.activity.renders;

import talverix.android.jdbc.data.ExtendedResultSet;

import java.util.Iterator;
import java.util.List;

class DataNode extends TreeNode {

	ExtendedResultSet resultSet;

	public DataNode() {
		super();
	}

	public DataNode(Bubble bubble) {
		this();
		setValue(bubble);
	}

	public void setResultSet(ExtendedResultSet resultSet) {
		this.resultSet = resultSet;
	}

	public ExtendedResultSet getResultSet() {
		return resultSet;
	}

	/**
	 * Recurses depth-first and overwrites each child's bubble value with its subtree sum. For
	 * leaves 2 and 3 it returns 5. The node's own bubble changes only when its parent runs the
	 * same loop. Every child must be a DataNode holding a Bubble.
	 */
	public float computeValue() {
		float value = 0;
		if (getChildren().size() > 0) {
			for (TreeNode n : (List<TreeNode>) getChildren()) {
				((Bubble) n.value).value = ((DataNode) n).computeValue();
				value = value + ((Bubble) n.getValue()).value;
			}
		} else {
			value = ((Bubble) getValue()).value;
		}

		return value;
	}

	/**
	 * A leaf returns itself. Otherwise the search follows only the first child whose bubble
	 * contains the point. If no child contains it, the node itself is returned.
	 */
	public DataNode findNode(int x, int y) {
		DataNode de = null;
		boolean found = false;

		if (getChildCount() == 0) {
			// a leaf is the node looked for
			return this;
		}

		// Uses the raw children field. It is non-null here because the child count was above zero.
		Iterator<DataNode> iter = children.iterator();
		while (iter.hasNext() && !found) {
			DataNode n = iter.next();

			if (((Bubble) n.getValue()).contains(x, y)) {
				found = true;
				de = n.findNode(x, y);
			}
		}
		if (de == null) {
			System.out.println("returnData IS NULL ");
		} else {
			return de;
		}

		return this;
	}
}
