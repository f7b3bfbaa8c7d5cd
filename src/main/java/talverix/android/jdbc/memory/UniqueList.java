/*
 * An ArrayList that holds each String at most once: add goes through addUnique, which skips values
 * already present but still returns true.
 */
package talverix.android.jdbc.memory;

import java.util.ArrayList;

class UniqueList extends ArrayList {

	final DBMemoryResultSet owner;

	UniqueList(DBMemoryResultSet owner) {
		super();
		this.owner = owner;
	}

	public boolean add(Object s) {
		return addUnique((String) s);
	}

	public boolean addUnique(String s) {
		if (!contains(s)) {
			super.add(s);
		}
		return true;
	}
}

// end of file
