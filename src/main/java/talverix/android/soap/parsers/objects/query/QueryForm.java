/*
 * Holds one query form: its columns and variables, display colours and formats, and a history of
 * past value sets. The constructor indexes every column and variable by name and points each back
 * at this form, which the fields need for their format lookups and validation. Values move between
 * the widgets and plain maps through getColumnValue/setColumnValue,
 * getColumnValues/getVariableValues and the snapshot/restore pair behind the history navigation.
 * Validation is driven by findIncomplete, which asks each column to validate itself through the
 * date, time and number checks defined here.
 */
package talverix.android.soap.parsers.objects.query;

import talverix.android.log.LogUtils2;
import talverix.android.util.ColorUtils;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class QueryForm  {
	
	/**
	 * List of HashMaps from field key to value, oldest first; the last slot holds the current
	 * values once navigation has moved away from it.
	 */
	private ArrayList    history;
		
	private HashMap      columnsByName;
	
	private HashMap      variablesByName;
	
	/**
	 * Position in history of the values being shown; -1 when history is empty.
	 */
	private int          historyIndex;
	
	private String       dbms;
	
	private String       code;
	
	private String       head;
	
	private String       language;
	
	private boolean      autoFill;
	
	/**
	 * Once set by lock it stays set; a locked form reports no column values and skips the column
	 * checks in findIncomplete.
	 */
	private boolean      locked;
	
	private QueryColumn[] columns;
	
	private QueryVar[]    variables;
	
	private String       numberFormat;
	
	private String       dateFormat;
	
	private String       timeFormat;
	
	private String       dateTimeFormat;
	
	private int          decimalSeparator;
	
	private int          backgroundColor;
	
	private int          textColor;
	
	private int          borderColor;
	
	private String       textPattern;
	
	private String       numericPattern;
	
	public QueryForm(ArrayList    history,
						      String       dbms,
							  String       code,
							  String       head,
							  String       language,
							  boolean      autoFill,
							  QueryColumn[] columns,
							  QueryVar[]    variables,
							  String       numberFormat,  
		                      String       dateFormat,
		                      String       timeFormat,
		                      String       dateTimeFormat,
		                      String       backgroundColor,
		                      String       textColor,
		                      String       borderColor,
		                      String       textPattern,
		                      String       numericPattern){
		
		this.history         = new ArrayList();
		this.columnsByName   = new HashMap();
		this.variablesByName = new HashMap();
				
		this.history        = history;
		
		// A non-empty history gets an extra empty map at its end as the slot for the current
		// values, and historyIndex points at it; three past entries give size 4 and index 3. With
		// an empty history nothing is added and the index is -1, so neither hasPrevious nor
		// hasNext is true. history must be non-null because its size is read.
		if (this.history.size() > 0) {
		
			this.history.add(new HashMap());
		
		}
		
		this.historyIndex   = history.size()-1;
		
		this.dbms           = dbms;
		
		this.code           = code;
		
		this.head           = head;
		
		this.language       = language;
		
		this.autoFill       = autoFill;
		
		this.columns        = columns;

		this.variables      = variables;
		
		this.numberFormat         = numberFormat;
		
		this.dateFormat           = dateFormat;
		
		this.timeFormat           = timeFormat;
		
		this.dateTimeFormat       = dateTimeFormat;
		
		Locale locale = new Locale(language);
		
		// The decimal separator follows the locale built from the language code.
		this.decimalSeparator     = new DecimalFormatSymbols(locale).getDecimalSeparator();
		
		// Missing colours fall back to "#FFFFFF" before parsing.
		if (backgroundColor == null) {

			backgroundColor = "#FFFFFF";
			
		}
		
		this.backgroundColor      = ColorUtils.parseColorOrWhite(backgroundColor);
		
		if (textColor == null) {
			
			textColor = "#FFFFFF";
						
		}
		
		this.textColor            = ColorUtils.parseColorOrWhite(textColor);
		
		if (borderColor == null) {
			
			borderColor = "#FFFFFF";
						
		}
		
		this.borderColor          = ColorUtils.parseColorOrWhite(borderColor);
		
		this.textPattern         = textPattern;
		
		this.numericPattern      = numericPattern;
		

		
		// With duplicate names the map keeps the last field, while the arrays keep them all.
		if (columns != null) {
			
			// set columns on form
			
			for (int i=0; i < columns.length; i++) {
				
			    columnsByName.put(columns[i].getName(),columns[i]);
			    
			    this.columns[i].setForm(this);
			    
			}
			
		}
		
        if (variables != null) {
			          
            // set variables on form

			for (int i=0; i < variables.length; i++) {
				
			    variablesByName.put(variables[i].getVariableName(),variables[i]);
			    
			    variables[i].setForm(this);
			    
			}
			
		}
		
	}
	
	@Override
	public String toString() {

		return new StringBuilder(256).append("QueryForm {")
		                             .append(" dbms: ").append(dbms)
		                             .append(" code: ").append(code)
		                             .append(" head: ").append(head)
		                             .append(" lang: ").append(language)
		                             .append(" cols: ").append(getColumnCount())
		                             .append(" vars: ").append(getVariableCount())
		                             .append(" number-format: ").append(numberFormat)
		                             .append(" date-format: ").append(dateFormat)
		                             .append(" time-format: ").append(timeFormat)
		                             .append(" history: ").append(history)
		                             .append(" }")
		                             .toString();
		
	}
	
	public void lock() {
		
		locked = true;
		
	}

	public String getDbms() {
		
		return dbms;
		
	}
	
	public String getCode() {
		
		return code;
		
	}
	
	public String getHead() {
		
		return head;
		
	}

	public String getDateFormat() {
		
		return dateFormat;
		
	}
	
	public String getTimeFormat() {
		
		return timeFormat;
		
	}
	
	public String getDateTimeFormat() {
		
		return dateTimeFormat;
		
	}

	public int getBackgroundColor() {
		
		return backgroundColor;
		
	}

	public int getTextColor() {
	
		return textColor;
		
	}
	
	public int getBorderColor() {
	
		return borderColor;
		
	}
	
	public int getColumnCount() {
	
		return columns != null ? columns.length : 0;
		
	}
	
	public int getVariableCount() {
		
		return variables != null ? variables.length : 0;
		
	}
	
	public QueryColumn getColumn(int index) {
		
		return columns[index];
		
	}
	
	public QueryColumn getColumnByName(String name) {
		
		return (QueryColumn)columnsByName.get(name);
		
	}
	
	public QueryVar getVariable(int index) {
		
		return variables[index];
		
	}

	public String expandTemplate(String template) {
		
		StringBuilder b = new StringBuilder();
		
		// Delimiters are returned as tokens and '#' is not one of them, so a name reference is a
		// token starting with '#'. For "a.#city," the tokens are "a", ".", "#city" and ","; with
		// column city holding "Oslo" the result is "a.Oslo,". A reference to an unknown column
		// becomes nothing, and a '#' inside a token such as "x#y" stays literal.
		StringTokenizer tok = new StringTokenizer(template,"!\"'$%&/()=<>;,:.-{} \r\n\r",true);

		while (tok.hasMoreTokens()) {
			
			String token = tok.nextToken();
			
			if (token.startsWith("#")) {
				
				QueryColumn column = getColumnByName(token.substring(1));
				
				if (column != null) {
					
					b.append(column.getInputText());
					
				} else {
					
					b.append("");
					
				}
				
			} else {
				
				b.append(token);
				
			}
			
		}
		
		return b.toString();
		
	}
	
	/* =========================================================================
	 * get/set values
	 * ========================================================================= */
	
	public String getColumnValue(String name) {
		
		String result;
		
		QueryField field = null;
				
		// A column name wins over a variable of the same name; otherwise the variable map is
		// searched. An unknown name logs a warning and returns null.
		if (columnsByName.get(name) != null) {
			
		    field = (QueryField)columnsByName.get(name);
		    
		} else {
			
		    field = (QueryField)variablesByName.get(name);
		    
		}
		
		if (field != null) {
			
			result = field.getInputText();
			
		} else {
			
			LogUtils2.logWarning(this,"getColumnValue","unable find column " + name);
			
			result = null;
			
		}
		
		return result;
		
	}

	/**
	 * Uses the same column-before-variable lookup as getColumnValue; an unknown name only logs.
	 */
	public void setColumnValue(String name,
						   	   String value) {
		
		QueryField field = null;
		
		if (columnsByName.get(name) != null) {
			
		    field = (QueryField)columnsByName.get(name);
		    
		} else {
			
		    field = (QueryField)variablesByName.get(name);
		    
		}
		
		if (field != null) {
			
			field.setInputText(value);
			
		} else {
			
			LogUtils2.logWarning(this,"setColumnValue","unable find column " + name + ", value '" + value + "' not set!");
			
		}
		
	}

    public QueryColumn[] getColumnsByFilterColumn(String filterColumn) {
		
		ArrayList filterColumns = new ArrayList();
		
		if (columns != null) {

			for (int i=0; i < columns.length; i++) {
				
				// Calling equals on the argument means a null argument throws, while columns whose
				// own filter column is null never match; no match gives an empty array.
				if (filterColumn.equals(columns[i].filterColumn)) {
					
					filterColumns.add(columns[i]);
					
				}
				
			}
			
		}
		
		return (QueryColumn[])filterColumns.toArray(new QueryColumn[filterColumns.size()]);
		
	}


	public void clearValues() {
		
		if (columns != null) {
			
			for (int i=0; i < columns.length; i++) {
				
				columns[i].setInputText("");
				
			}
			
		}

		if (variables != null) {
			
			for (int i=0; i < variables.length; i++) {
				
				variables[i].setInputText("");
				
			}
			
		}

	}
	
	/**
	 * Checks a caller-supplied map, not the widgets: each variable name must map to a non-empty
	 * string, and the first one missing logs a warning and returns false. A form without variables
	 * counts as complete.
	 */
	public boolean isCompleted(HashMap values) {
	
		if (variables != null) {
			
			for (int i=0; i < variables.length; i++) {
				
				String varName  = variables[i].getVariableName();
				
				String varValue = (String)values.get(varName);
				
				if ((varValue == null) || (varValue.length() <= 0)) {
					
					LogUtils2.logWarning(this,"isCompleted","missing variable " + varName);

					return false;
					
				}
				
			}
			
		}
		
		return true;
		
	}
	
	public HashMap getColumnValues() {
		
		HashMap values = new HashMap();
		
		// Keys are "table.column"; a locked form returns an empty map.
		if (columns != null && !locked) {
			
			for (int i=0; i < columns.length; i++) {
				
				values.put(columns[i].getTableName() + "." + columns[i].getName(),columns[i].getInputText());
                
			}
			
		}
		
		return values;
		
	}
	
	public HashMap getVariableValues() {
		
		HashMap values = new HashMap();
		
		if (variables != null) {
			
			for (int i=0; i < variables.length; i++) {
				
				values.put(variables[i].getVariableName(),variables[i].getInputText());
				
			}
			
		}
		
		return values;
		
	}
	
	public boolean isComplete() {
		
		return findIncomplete() == null;
		
	}
	
	public QueryField findIncomplete() {
		
		if (columns != null && !locked) {
			
			for (int i=0; i < columns.length; i++) {
				
				// A column is incomplete when it is empty and negated, or when its own validate
				// fails; the first such column is returned. Variables are then checked on
				// emptiness alone.
				if ((columns[i].isEmpty() && columns[i].isNegated()) || !columns[i].validate(this)) {
					
					return columns[i];
					
				}
				
			}
			
		}

		if (variables != null) {
			
			for (int i=0; i < variables.length; i++) {
			
				if (variables[i].isEmpty()) {
					
					return variables[i];
					
				}
				
			}
			
		}
		
		return null;
		
	}

	/* =========================================================================
	 * prev/next forms
	 * ========================================================================= */

	public boolean hasPrevious() {
		
		return historyIndex > 0;
		
	}
	
	public void goPrevious() {
		
		if (hasPrevious()) {
		
			// Leaving the last slot first stores the current widget values there, so goNext can
			// bring them back; this method never overwrites earlier slots. With size 4 and index
			// 3, slot 3 gets the snapshot, the index becomes 2 and slot 2 is restored.
			if (historyIndex == history.size()-1) {
				
				history.set(history.size()-1,snapshotValues());
				
			}
			
			historyIndex--;
			
			restoreValues((HashMap)history.get(historyIndex));
			
		} else {
			
			LogUtils2.logDebug(this,"doHistoryPrev","no prev history");
			
		}
		
	}
	
	public boolean hasNext() {
		
		return historyIndex < history.size()-1;
		
	}
	
	public void goNext() {
		
		if (hasNext()) {

			// Moving forward only restores; it does not save the values being left.
			historyIndex++;
		
			restoreValues((HashMap)history.get(historyIndex));
		
		} else {
			
			LogUtils2.logDebug(this,"doHistoryNext","no next history");
			
		}
		
	}
	
	/* =========================================================================
	 * validation
	 * ========================================================================= */
	
	private static char valueSeparator = '|';
	
	/**
	 * Range separator used when no '|' is present; dates take the first ':' anywhere, while times
	 * and timestamps take it only right after one full format-length value.
	 */
	private static char keySeparator   = ':';
	
	
	
	protected boolean validateDate(boolean editable, String inputText) {

		boolean result = false;
		
		if (editable) {
			
			// range DATE:DATE
			
			int nextPos  = inputText.indexOf(valueSeparator);
			
			// Both halves of the split must parse with dateFormat for the range to pass.
			if (nextPos == -1) {
				
			   nextPos = inputText.indexOf(keySeparator);
				
			}
			
			if (nextPos != -1) {
			
				String value1 = inputText.substring(0,nextPos);
			
				String value2 = inputText.substring(nextPos+1);
			
				if (matchesDateTime(value1,dateFormat) && matchesDateTime(value2,dateFormat))  {
				
					result = true;
					
				}
			
			} else {
				
				// check comparison operator prefix
				
				String operator = findOperator(inputText);
	
				// Without a range, a leading <=, >= , > or < is stripped before parsing the rest;
				// non-editable fields accept a plain date only.
				if (operator != null) {
		
					result = matchesDateTime(inputText.substring(operator.length()),dateFormat);
					
				} else {
				
					result = matchesDateTime(inputText,dateFormat);
							
				}
				
			}
			
		} else {
		
			result = matchesDateTime(inputText,dateFormat);					
			
		}
		
		return result;
		
	}
	
	protected boolean validateTime(boolean editable, String inputText) {

		boolean result = false;
		
		if (editable) {
			
			// range TIME:TIME
			
			int nextPos = inputText.indexOf(valueSeparator);
			
			if (nextPos == -1) {
				
				// A ':' can occur inside a time, so it only counts as the range separator at index
				// timeFormat.length(). With format "HH:mm" (length 5), "08:00:17:30" has ':' at
				// index 5 and splits into "08:00" and "17:30".
				if ((inputText.length() > timeFormat.length()) && 
					(inputText.charAt(timeFormat.length()) == keySeparator)) {
				
					nextPos = timeFormat.length();
					
				}
				
			}
			
			if (nextPos != -1) {
			
				String value1 = inputText.substring(0,nextPos);
			
				String value2 = inputText.substring(nextPos+1);
			
				if (matchesDateTime(value1,timeFormat) && matchesDateTime(value2,timeFormat)) {
					
					result = true;
					
				}
			
			} else {
						
				result = matchesDateTime(inputText,timeFormat);							
				
			}
			
		} else {
		
			result = matchesDateTime(inputText,timeFormat);								
			
		}
		
		return result;
		
	}
	
	protected boolean validateDateTime(boolean editable, String inputText) {

		boolean __ret = false;
		
		if (editable) {
			
			// range DATETIME:DATETIME
			
			int __nxtpos = inputText.indexOf(valueSeparator);
			
			if (__nxtpos == -1) {
				
				// Same rule as for times, at index dateTimeFormat.length().
				if ((inputText.length() > dateTimeFormat.length()) && 
					(inputText.charAt(dateTimeFormat.length()) == keySeparator)) {
				
					__nxtpos = dateTimeFormat.length();
					
				}
				
			}
			
			if (__nxtpos != -1) {
			
				String __value1 = inputText.substring(0,__nxtpos);
			
				String __value2 = inputText.substring(__nxtpos+1);
			
				if (matchesDateTime(__value1,dateTimeFormat) && matchesDateTime(__value2,dateTimeFormat)) {
					
					__ret = true;
					
				}
			
			} else {
						
				__ret = matchesDateTime(inputText,dateTimeFormat);						
				
			}
			
		} else {
		
			__ret = matchesDateTime(inputText,dateTimeFormat);								
			
		}
		
		return __ret;
		
	}

	private boolean matchesDateTime(String value, String pattern) {
		
		boolean __ret = false;
		
		try {
		
			// parse throws ParseException when no date can be read from the start of the value;
			// that is logged and reported as false. A new formatter is built on each call.
			new SimpleDateFormat(pattern).parse(value);
			
			__ret = true;
			
		} catch (ParseException x) {

			LogUtils2.log("E",this,"__validateDateTime","unable to parse date/time '" + value + "' with format '" + pattern + "'",x);
			
			__ret = false;
			
		}
		
		return __ret;
	
	}
	
	protected boolean validateInteger(boolean editable, String inputText) {

		boolean result = true;
		
		if (editable) {
			
			// Editable input must match the whole textPattern regex, and with no pattern any text
			// passes. Non-editable input must parse as an int, so "3000000000" fails.
			if (textPattern != null) {

				result = Pattern.compile(textPattern).matcher(inputText).matches();
				
			}
			
		} else {
			
			try {
				
				Integer.parseInt(inputText);
				
			} catch (NumberFormatException x) {

				result = false;
				
			}
			
		}
		
		return result;
		
	}
	
	protected boolean validateDecimal(boolean editable, String inputText) {

		boolean result = true;
		
		if (editable) {
		
			// Same scheme with numericPattern, and Double.parseDouble for non-editable input.
			if (numericPattern != null) {
				
				result = Pattern.compile(numericPattern).matcher(inputText).matches();
				
			}
			
		} else {
			
			try {
				
				Double.parseDouble(inputText);
				
			} catch (NumberFormatException x) {

				result = false;
				
			}
			
		}
		
		return result;
		
	}
	
	/* =========================================================================
	 * history
	 * ========================================================================= */

	private void restoreValues(HashMap values) {

		// Fields missing from the map end up cleared rather than keeping the values shown before.
		clearValues();
		
		Set keys = values.keySet();
		
		for (Iterator i = keys.iterator(); i.hasNext(); ) {
			
			String key = (String)i.next();
			
			setValue(key,(String)values.get(key));
			
		}
		
	}
	
	/**
	 * Keys are matched against column qualified names first and then variable names; the first hit
	 * is set and an unmatched key is ignored.
	 */
	private void setValue(String qualifiedName, String value) {

		if (columns != null) {
			
			for (int i=0; i < columns.length; i++) {
				
				if (columns[i].getQualifiedName().equals(qualifiedName)) {
					
					columns[i].setInputText(value);
					
					return;
					
				}
				
			}
			
		}

		if (variables != null) {
			
			for (int i=0; i < variables.length; i++) {
				
				if (variables[i].getVariableName().equals(qualifiedName)) {
					
					variables[i].setInputText(value);
					
					return;
					
				}
				
			}
			
		}
		
	}

	private HashMap snapshotValues() {
		
		HashMap values = new HashMap();
		
		if (columns != null) {

			for (int i=0; i < columns.length; i++) {
				
				// Columns are keyed "table.column" and variables by bare name, the same keys
				// setValue looks up.
				values.put(columns[i].getQualifiedName(),columns[i].getInputText());
				
			}
			
		}

		if (variables != null) {
			
			for (int i=0; i < variables.length; i++) {
			
				values.put(variables[i].getName(),variables[i].getInputText());
				
			}
			
		}
		
		return values;
		
	}

	private String findOperator(String value) {
	
		String result;
		
		// Two-character operators are tested first so "<=" is not read as "<" followed by "=".
		if (value.startsWith("<=")) {
		
			result = "<=";
			
		} else if (value.startsWith(">=")) {
			
			result = ">=";
			
		} else if (value.startsWith(">")) {
			
			result = ">";
			
		} else if (value.startsWith("<")) {
			
			result = "<";
			
		} else {
			
			result = null;
			
		}
		
		return result;
		
	}

}
