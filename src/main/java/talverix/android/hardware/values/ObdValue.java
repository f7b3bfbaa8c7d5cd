/*
 * Base for decoded readings, holding the value as an Object; subclasses supply the column name and
 * a typed writeTo, so toString prints, for example, vehicle_rpm:1726.
 */
package talverix.android.hardware.values;

import android.content.ContentValues;

public abstract class ObdValue {
	
	protected Object value;
	
	public ObdValue(Object value){
		this.value=value;
	}
	
	public Object getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		return getColumnName()+":"+getValue();
	}
	
	public abstract void writeTo(ContentValues target);

	public abstract String getColumnName();
	
	
}
