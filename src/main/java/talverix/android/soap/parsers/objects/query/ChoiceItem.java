/*
 * Holds one selectable option of a query field and exposes its label as a CharSequence, so charAt,
 * length and subSequence all read from the label through toString. The type string is compared
 * exactly against four fixed names, and a null or any other type makes every type test false.
 */
package talverix.android.soap.parsers.objects.query;

/*
 * Option of a query field: its choice type, the value it stands for
 * and the label that is shown for it.
 * 
 * */
public class ChoiceItem implements CharSequence {
    
    private String type;
    
    private String value;
    
    private String label;
    
    private boolean selected;
    
    /**
     * Arguments are stored as given; selected is only reported back through isSelected.
     */
    public ChoiceItem(String type,String value, String label, boolean selected) {
        
        this.type     = type;
        
        this.value    = value;
        
        this.label    = label;
        
        this.selected = selected;
        
    }
    
    @Override
	public String toString() {
     
        return label;
        
    }

	@Override
	public char charAt(int index) {
		
       return toString().charAt(index);
		
	}

	@Override
	public int length() {
		
        return toString().length();

	}

	@Override
	public CharSequence subSequence(int start, int end) {
		
        return toString().subSequence(start, end);

	}
    
	public boolean isCombo() {
		
		return "combo".equals(type);
		
	}
	
	public boolean isRadio() {
		
		return "radio".equals(type);
		
	}
	
	public boolean isCheckbox() {
		
		return "checkbox".equals(type);
		
	}
	
	public boolean isMultiple() {
		
		return "multiple".equals(type);
		
	}
	
	/**
	 * Whitespace-only values count as blank; value must be non-null here.
	 */
	public boolean isBlank() {
		
		return value.trim().length() == 0;
		
	}
	
	public String getValue() {
		
		return value;
		
	}
	
	public String getLabel() {
		
		return label;
		
	}
    
	public boolean isSelected() {
		
		return selected;
		
	}
    
}
