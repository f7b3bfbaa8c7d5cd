/*
 * Generic tree node with an Object value and a child list that is created only when needed.
 * DataNode builds on it.
 */
package talverix.android.activity.renders;

import java.util.ArrayList;
import java.util.List;

class TreeNode {

	public List children;
	public Object value;

	public TreeNode() {
	}

	/**
	 * When there are no children, a new empty list is returned, so adding to that list attaches
	 * nothing. Use addChild instead.
	 */
	public List getChildren() {
		return children == null ? new ArrayList() : children;
	}

	public int getChildCount() {
		return children == null ? 0 : children.size();
	}

	public void addChild(TreeNode node) {

		// The list is created on the first addChild, so a childless node keeps a null list.
		if (children == null) {
			children = new ArrayList();
		}

		children.add(node);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object o) {
		value = o;
	}

	/**
	 * Shows only this node and its direct children, for example {v,[c1,c2]}. A null value on this
	 * node or a child throws.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getValue().toString()).append(",[");

		int i = 0;
		for (TreeNode n : (List<TreeNode>) getChildren()) {
			if (i > 0)
				sb.append(",");
			sb.append(n.getValue().toString());
			i++;
		}

		sb.append("]").append("}");

		return sb.toString();
	}
}
