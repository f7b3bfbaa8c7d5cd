/*
 * Node in a tree of named numeric values. updateTotal sets each parent's value to the sum of its
 * children's, from the bottom up. computeRatio, when run afterwards, stores each node's share of
 * its parent's value. setColor gives each level a shade one step darker than its parent's.
 */
package talverix.android.jdbc.graphics.render;

import talverix.android.util.ColorUtils;

import java.util.ArrayList;

public class TreeNode {
	private TreeNode parent;
	/**
	 * The list is created only by the first addChild, so getChildren returns null for a leaf.
	 */
	private ArrayList children = null;
	private String name;
	private float value = 0;
	private int color;
	private float ratio = 0.0f;
	private int depth = 0;

	public TreeNode(TreeNode parent, String name, float value, int depth) {
		this.parent = parent;
		this.name = name;
		this.value = value;
		this.depth = depth;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Each child gets a darker shade than its parent, so a grandchild gets the color darkened
	 * twice.
	 */
	public void setColor(int color) {
		this.color = color;
		if (hasChildren()) {
			for (TreeNode t : (ArrayList<TreeNode>) children) {
				t.setColor(ColorUtils.darken(color));
			}
		}
	}

	public int getDepth() {
		return depth;
	}

	public ArrayList getChildren() {
		return children;
	}

	public float getValue() {
		return value;
	}

	public void addChild(TreeNode node) {
		if (children == null)
			children = new ArrayList();
		children.add(node);
	}

	public String getName() {
		return name;
	}

	public float getAmount() {
		return value;
	}

	/**
	 * Only nodes with children are overwritten, so a leaf keeps its own value.
	 */
	public void updateTotal() {
		if (children != null) {
			float total = 0;
			for (TreeNode t : (ArrayList<TreeNode>) children) {
				t.updateTotal();
				total += t.getAmount();
			}
			this.value = total;
		}
	}

	public void computeRatio() {
		if (parent != null) {
			// This is float division, so a parent value of 0 gives NaN or Infinity. For example, a
			// parent of 40 with children 10 and 30 gives ratios of 0.25 and 0.75.
			this.ratio = this.value / parent.getValue();
		} else {
			this.ratio = 1;
		}
		if (hasChildren()) {
			for (TreeNode t : (ArrayList<TreeNode>) children) {
				t.computeRatio();
			}
		}
	}

	public int getChildCount() {
		return children == null ? 0 : children.size();
	}

	public boolean hasChildren() {
		return getChildCount() > 0;
	}
}
