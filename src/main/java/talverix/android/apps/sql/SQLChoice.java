/*
 * Pairs a key with a display label, and serves as a CharSequence whose characters are those of the
 * label.
 */
package talverix.android.apps.sql;

public class SQLChoice implements CharSequence {

	private String m_key;
	private String m_label;
	
	public SQLChoice(String key, String label) {
		m_key = key;
		m_label = label;
	}
	
	public String toString() {
		return m_label;
	}
	
	/**
	 * Compares via o.equals(m_key). For another SQLChoice this reaches its equals with a String,
	 * so two choices with equal keys are equal.
	 */
	public boolean equals(Object o) {
		return o==null && m_key==null
			?true
			:o!=null && m_key==null || o==null && m_key!=null
				?false
				:o.equals(m_key);
	}

	public int hashCode() {
		return m_key==null ? 0 : m_key.hashCode();
	}

	public String getKey() {
		return m_key;
	}

	public String getLabel() {
		return m_label;
	}

	public char charAt(int pos) {
		return toString().charAt(pos);
	}

	public int length() {
		return toString().length();
	}

	public CharSequence subSequence(int start, int end) {
		return toString().subSequence(start, end);
	}
	
}
