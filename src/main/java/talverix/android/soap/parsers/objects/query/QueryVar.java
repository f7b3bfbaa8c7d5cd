/*
 * A named query variable built on QueryField with an empty table name, so its name alone
 * identifies it in QueryForm's maps and history snapshots. It keeps a second default value and an
 * optional flag beside the inherited metadata.
 */
package talverix.android.soap.parsers.objects.query;

public class QueryVar extends QueryField  {
	
	private String  defaultValue2;
	
	private boolean optional;
	
	public QueryVar(String  columnName,
				    String  caption,
				    String  description,
				    int     sqlType,
				    String  defaultValue,
				    String  hint,
				    String  pattern,
				    String  mask,
				    String  inputType,
				    int     flags,
				    String  defaultValue2,
				    boolean editable,
				    boolean optional) {

		super(editable,"",columnName,caption,description,sqlType,defaultValue,hint,pattern,mask,inputType,flags);
		
		this.defaultValue2 = defaultValue2;
		
		this.optional      = optional;
		
	}
	
	@Override
	public String toString() {
		
		return new StringBuilder(128).append("QueryVar {")
		  		                     .append(" varname: ").append(columnName)
		                             .append(" tabname: ").append(tableName)
		                             .append(" default: ").append(defaultValue2)
		                             .append(" }")
		                             .toString();
		
	}

	public boolean isOptional() {
	
		return optional;
		
	}
	
	public String getVariableName() {
		
		return columnName;
		
	}
		
	/**
	 * Returns the caption field, the same value as getCaption.
	 */
	public String getLabel2() {
		
		return caption;
		
	}
	
	/**
	 * Returns defaultValue2, not the inherited defaultValue that getLabel returns.
	 */
	public String getDefaultValue() {
		
		return defaultValue2;
		
	}
	
}
