/*
 * Node of the menu tree. Items built with a parent argument are submenus with a child list, and a
 * non-root submenu gets a back entry as its first child, pointing to the outer menu; items built
 * from a name alone are leaves whose type and code come from setCommand.
 */
package talverix.android.apps.modules.wms.menu;

import java.util.ArrayList;

public class MenuItem2 {

	private int          type;
	private String       code;
	private String       name;
	private boolean      back;
	private MenuItem2    parent;
	private ArrayList    children;

	@Override
	public String toString() {
		// command or back item ?
		if (this.children == null) {
			// Back entries print bare and command leaves with a leading space; submenus print
			// prefixed with '>', e.g. '>Stock'.
			return this.back ? this.name : " "+this.name;
		}

		return ">"+this.name;
	}

	public boolean isBack() {
		return this.back;
	}

	private MenuItem2() {
		this.name = "<";
		this.back = true;
	}

	public MenuItem2(String name) {
		this.name = name;
	}

	// menu
	public MenuItem2(MenuItem2 parent, String name) {
		this(name);

		this.children = new ArrayList();
		this.parent   = parent;

		// add back button on child menu ?
		if (parent != null) {

			// add back button as first option
			MenuItem2 backButton = new MenuItem2();
			// The back entry takes the submenu's name in place of '<', and its parent is the outer
			// menu, so choosing it lists the outer menu's children.
			backButton.name = name;
			backButton.parent = parent;

			this.children.add( backButton );
		}

	}

	public boolean hasChildren() {
		return this.children != null;
	}

	public boolean isForm() {
		return this.type == 'F';
	}

	public boolean isReport() {
		return this.type == 'R';
	}

	public String getName() {
		return name;
	}

	public MenuItem2 getParent() {
		return parent;
	}

	public ArrayList getChildren() {
		return this.children;
	}

	public void addChild(MenuItem2 child) {
		// Only submenus have a list; on a leaf, children is null and this call throws.
		this.children.add(child);
	}

	public void setCommand(int wmstip, String code) {
		this.type = wmstip;
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public String getCode() {
		return code;
	}



}
