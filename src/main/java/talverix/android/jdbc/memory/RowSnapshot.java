/*
 * Holds two rows of column values for one DBMemoryResultSet, current and previous; update fills
 * them one column at a time and takeValues hands a copy out.
 */
package talverix.android.jdbc.memory;

import java.util.Arrays;

class RowSnapshot {
	final DBMemoryResultSet owner;
	private int size;
	private Object[] current;
	private Object[] previous;
	
	public RowSnapshot(DBMemoryResultSet owner, int size) {
		this.owner = owner;
		this.size = size;
		this.current = new Object[size];
		this.previous = new Object[size];
	}
	
	public String toString() {
		return "P: " + String.valueOf(Arrays.asList(current)) + " N: " + String.valueOf(Arrays.asList(previous));
	}
	
	/**
	 * previous always gets the newest value; current gets it too when future is true, otherwise it
	 * takes the value previous held before, so it lags one step.
	 */
	public void update(boolean future, int index, Object value) {
		if (future) {
			this.current[index] = value; 
		} else {
			this.current[index] = previous[index];
		}
		this.previous[index] = value;
	}
	
	public boolean isChanged() {
		boolean result = false;
		for (int i=0; i < size; i++) {
			if ((current[i] == null && previous[i] != null || current[i] != null && !current[i].equals(previous[i])) && i == size -1) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public Object[] takeValues(boolean past) {
		Object[] result = null;
		if (past) {
			result = previous.clone();
		} else {
			result = current.clone();
		}   
		// After the copy is taken, current is reset to previous, so the two rows agree until the
		// next update.
		System.arraycopy(this.previous, 0, this.current, 0, this.size);
	    return result;
	}
}

// end of file
