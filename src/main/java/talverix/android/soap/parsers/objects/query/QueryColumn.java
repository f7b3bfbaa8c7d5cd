/*
 * A form column that always reaches its base class as editable, carries filter settings (negation,
 * filter column, condition, include) and checks its own input. validate treats empty input as
 * valid and otherwise hands the text to the QueryForm validator that matches the column's SQL
 * type. QueryForm.findIncomplete calls validate for each column, and separately treats an empty
 * negated column as incomplete.
 */
package talverix.android.soap.parsers.objects.query;

import java.sql.Types;

public class QueryColumn extends QueryField {
	
	/* =========================================================================
	 * information about filter
	 * ========================================================================= */
	
	public boolean negated;
	
	public String  filterColumn;
	
	public String  filterCondition;
	
	public String  filterInclude;
	
	public QueryColumn(String  tableName,
					   	String  columnName,
					   	String  caption,
					   	String  description,
					   	int     sqlType,
					   	String  defaultValue,
					   	String  hint, 
					   	String  pattern,
					   	String  mask,
					   	String  inputType,
					   	int     flags,
					   	boolean negated,
					   	String  filterColumn,
					   	String  filterCondition,
					   	String  filterInclude) {
		
		// Passing true for editable makes isEditable true unless the public field is changed
		// later, so validate below sends input down the form validators' editable branches
		// (ranges, operators, regex patterns).
		super(true,tableName,columnName,caption,description,sqlType,defaultValue,hint,pattern,mask,inputType,flags);		
		this.negated         = negated;
		this.filterColumn    = filterColumn;
		this.filterCondition = filterCondition;
		this.filterInclude   = filterInclude;
		
	}

	@Override
	public String toString() {
		
		return new StringBuilder(128).append("QueryCol {")
		                             .append(" colname: ").append(columnName)
		                             .append(" tabname: ").append(tableName)
		                             .append(" filter-column: ").append(filterColumn)
		                             .append(" filter-condition: ").append(filterCondition)
		                             .append(" filter-include: ").append(filterInclude)
		                             .append(" input: ").append(getInputText())
		                             .append(" }")
		                             .toString();
		
	}
	
	public String getFilterInclude() {
		
		return filterInclude;
		
	}

	public String getFilterCondition() {
		
		return filterCondition;
	}
	
	public boolean isNegated() {

		return negated;
		
	}

	/**
	 * Only null counts as absent; an empty string is still reported as present.
	 */
	public boolean hasFilterInclude() {
	
		return filterInclude != null;
		
	}
	
	public boolean validate(QueryForm f) {
		
		boolean result = true;

		// Empty or whitespace-only input skips every check and returns true; whether an empty
		// field is acceptable is judged by the form instead.
		if (!isEmpty()) {
			
			// SQL types not listed here, such as VARCHAR, leave result true.
			switch (sqlType) {

				case Types.INTEGER :
				case Types.TINYINT :
				case Types.SMALLINT:
				case Types.BIGINT  :
										
					result = f.validateInteger(isEditable(),getInputText());
					
					break;
					
				case Types.NUMERIC:
				case Types.DOUBLE :
				case Types.DECIMAL:
				case Types.REAL   :
				case Types.FLOAT  :
				
					result = f.validateDecimal(isEditable(),getInputText());
					
					break;
					
				case Types.DATE      :
					
					result = f.validateDate(isEditable(),getInputText());
					
					break;
					
				case Types.TIME      :
					
					result = f.validateTime(isEditable(),getInputText());
					
					break;

				case Types.TIMESTAMP :
					
					result = f.validateDateTime(isEditable(),getInputText());
					
					break;
			}
			
		}
		
		return result;
	}
	
}
