/*
 * Shared base of query columns and variables: stores a field's metadata, an optional list of
 * choices and the Android widget that holds its value. A Spinner or an EditText must be attached
 * with setSpinner or setTextInput before the value methods run; setEnabled, setInputText and
 * getInputText use the spinner whenever it is set and fall back to the text input otherwise. The
 * owning QueryForm is set by that form's constructor and supplies the date, time and timestamp
 * formats used by getLookupPattern and getValidationPattern.
 */
package talverix.android.soap.parsers.objects.query;

import android.widget.EditText;
import android.widget.Spinner;

import talverix.android.jdbc.data.Described;
import talverix.android.log.LogUtils2;

import java.sql.Types;
import java.util.ArrayList;

public abstract class QueryField implements Described {
	
	/**
	 * Back reference set only through setForm; null until a QueryForm takes this field, and the
	 * format lookups below read from it.
	 */
	private QueryForm form;
	
	private EditText textInput;
				
	private Spinner spinner;
	
	/**
	 * Becomes true once any option of type "multiple" is added and is never reset.
	 */
	private boolean     multipleChoice;
					  	
	/**
	 * Raw list of ChoiceItem objects; null until the first addOption call, which hasOptions and
	 * getOptionCount rely on.
	 */
	public ArrayList    options;
	
	public boolean      editable;
	
	public String       tableName;
	
	public String       columnName;
	
	public String       caption;
	
	public String       description;
	
	public int          sqlType;
	
	public String       defaultValue;
	
	public String       hint;
	
	public String       pattern;
	
	public String       mask;
	
	public String       inputType;
	
	public int			flags;
	
	public QueryField(boolean      editable,
		   			  String       tableName,
					  String       columnName,
					  String       caption,
					  String       description,
					  int        sqlType,
					  String       defaultValue,
					  String       hint,
					  String       pattern,
					  String       mask,
					  String       inputType,
					  int        flags) {
		
		this.editable     = editable;
		
		this.tableName      = tableName;
		
		this.columnName      = columnName;
		
		this.caption    = caption;
		
		this.description  = description;
		
		this.sqlType = sqlType;
		
		this.defaultValue = defaultValue;
		
		this.hint         = hint;
		
		this.pattern      = pattern;
		
		this.mask         = mask;
		
		this.inputType    = inputType;
		
		this.flags        = flags;
		
	}

	protected void setForm(QueryForm form) {
		
		this.form = form;
		
	}

	public boolean hasDefaultValue() {
		
		return defaultValue != null;
		
	}
	
	/* =========================================================================
	 * metadata
	 * ========================================================================= */
	
	@Override
	public String getName() {
		
		return columnName;
		
	}
	
	@Override
	public String getLabel() {
	
		// Returns the default value, not the caption, as the label.
		return defaultValue;
		
	}
	
	@Override
	public String getTitle() {
		
		return hint;
		
	}
	
	@Override
	public String getUnit() {
		
		return mask;
		
	}
	
	public boolean isFlagged() {
		
		// Exact comparison, not a bit test: flags 2 is flagged, while flags 3 or 6 is not.
		return flags == 2;
		
	}

	public boolean isEditable() {
		
		return editable;
		
	}
	
	/* =========================================================================
	 * input choice
	 * ========================================================================= */
	
	public boolean hasOptions() {
		
		return options != null;
		
	}
	
	public ArrayList getOptions() {
    	
    	return options;
    	
    }
	
	public void addOption(ChoiceItem option) {
		
		if (options == null) {
			
			options = new ArrayList();

			// Columns get a leading placeholder entry with an empty value before their first real
			// option, so a spinner can show no choice; adding two options to a column gives
			// getOptionCount 3, to a variable 2.
			if (this instanceof QueryColumn) {
				
				options.add(new ChoiceItem("combo","","[...]",false));
				
			}
				
		}
		
		if (option.isMultiple()) {
			
			multipleChoice = true;
			
		}
		
		options.add(option);
		
	}

	public int getOptionCount() {
		
		return options != null ? options.size() : 0;
		
	}
	
	public ChoiceItem getOption(int index) {
		
		// For a column, index 0 is the placeholder, not the first added option.
		return (ChoiceItem)options.get(index);
		
	}
	
	public boolean isMultipleChoice() {
		
		return multipleChoice;
		
	}
	
	/* =========================================================================
	 * descriptors
	 * ========================================================================= */
	
    public String getTableName() {
		
		return tableName;
		
	}
	
	public String getQualifiedName() {
		
		return tableName + "." + columnName;
		
	}
	
	/* =========================================================================
	 * input properties
	 * ========================================================================= */
	
	public String getCaption() {
		
		return caption;
		
	}
	
	public String getInputType() {
		
		return inputType;
		
	}

	public boolean isBarcode() {
		
		return inputType != null && inputType.startsWith("BARCODE");
	
	}

	public boolean isEmpty() {

		String value = getInputText();
		
		// Whitespace-only input counts as empty, so "  " gives true.
		return value == null || value.trim().length() == 0;
		
	}

	public boolean isLookup() {
		
		boolean result;
		
		// Only date, time and timestamp types are lookups; they are the ones getLookupPattern
		// returns a format for.
		switch (sqlType) {
		
		    case Types.DATE      :
		    case Types.TIME      :
		    case Types.TIMESTAMP :
		    				
		    	result = true;
		    	
		    	break;
		    	
		    default:
		    	
		    	result = false;
		    	
		    	break;
		    	
		}
		
		return result;
		
	}
	
	public String getLookupPattern() {

		String result;
		
		switch (sqlType) {
		
		    case Types.DATE      :
		    				
		    	result = form.getDateFormat();
		    	
		    	break;
		    	
		    case Types.TIME :
		   					
		    	result = form.getTimeFormat();
		    	
		    	break;
		    	
		    case Types.TIMESTAMP :
					
		    	result = form.getDateTimeFormat();
		    	
		    	break;
		    	
		    default:
		    	
		    	result = null;
		    	
		    	break;
		    	
		}
		
		return result;
		
	}
	
	public String getValidationPattern() {

		String result;
		
		switch (sqlType) {
		
		    case Types.INTEGER :
		    case Types.TINYINT :
		    case Types.SMALLINT:
		    case Types.BIGINT  :				
		    	
		    	// Fixed pattern strings per type group; the date and time types take the form's
		    	// format strings instead.
		    	result = "####";
		    	
		    	break;

		    case Types.NUMERIC:
		    case Types.DOUBLE :
		    case Types.DECIMAL:
		    case Types.REAL   :
		    case Types.FLOAT  :			
		    	
		    	result = "####.#";
		    	
		    	break;
		    	
		    case Types.DATE      :
				
		    	result = form.getDateFormat();
		    	
		    	break;
		    	
		    case Types.TIME      :
		    				
		    	result = form.getTimeFormat();
		    	
		    	break;
		    	
		    case Types.TIMESTAMP :
					
		    	result = form.getDateTimeFormat();
		    	
		    	break;
		    	
		    default:
		    	
		    	result = "[a-z|A-Z]";
		    	
		    	break;
		    	
		}
		
		return result;
		
	}
	

	public void setEnabled(boolean enabled) {
		
	    if (spinner != null) {
	    	
	    	spinner.setEnabled(enabled);
	    	
	    } else {
	    	
	    	textInput.setEnabled(enabled);
	    	
	    }

	}
	
	public void setInputText(String inputText) {
		
		// With a spinner the value is matched against each item's value, not its label, and the
		// first equal item is selected; when none matches, the old selection stays and only a
		// debug line is logged. clearValues passes "", which selects a column's placeholder.
		if (spinner != null) {
			
			boolean match = false;
			
			for (int i=0; i < spinner.getCount(); i++) {
				
				ChoiceItem choice = (ChoiceItem)spinner.getItemAtPosition(i);
				
				if (choice.getValue().equals(inputText)) {
					
					spinner.setSelection(i);
					
					match = true;
					
					break;
					
				}
				
				
			}
			
			if (!match) {
		
				LogUtils2.logDebug("W","setInputText","Unable to set spinner selection for value '" + inputText + "'");
				
			}
			
		} else {
			
			// Clearing before appending replaces the whole text rather than adding to it.
			textInput.getText().clear();
			
			textInput.getText().append(inputText);
			
		}
		
	}
    
	public String getInputText() {

		String result;
		
		if (spinner != null) {
			
			ChoiceItem choiceItem = (ChoiceItem)spinner.getSelectedItem();
			
			// A spinner with no selected item yields "" rather than null.
			result = choiceItem != null ? choiceItem.getValue() : "";
			
		} else {
			
			result = textInput.getText().toString();
			
		}
	
		return result;
		
	}
	
	public void setTextInput(EditText textInput) {
		
		this.textInput = textInput;
		
	}
	
	public void setSpinner( Spinner spinner) {
		
		this.spinner = spinner;
		
	}
	
	public EditText getTextInput() {
		
		return textInput;
		
	}

	public Spinner getSpinner() {
		
		return spinner;
	}
	
}
