package talverix.android.jdbc.data;

/**
 * Implemented by columns that carry extra descriptive information.
 *
 */
public interface Described {
	/**
	 * Each getter returns one piece of the column's descriptive text.
	 */
	public String getName();
	public String getLabel();
	public String getTitle();
	public String getUnit();
}
