/*
 * Holds one characteristic header (code, description and choice type) and the CharacteristicValue
 * entries that CharacteristicsView's query adds to it. containsCode lets the query skip a code
 * that is already present.
 */
package talverix.android.apps.modules.pos.characteristics;

import java.util.ArrayList;

public class CharacteristicGroup {

	private String headCode;
	private String headDesc;
	private int choiceType;
	private ArrayList values;
		
	public CharacteristicGroup(
			String headCode, 
			String head_desc, 
			int choiceType) {
		
		this.headCode=headCode;
		this.headDesc=head_desc;
		this.choiceType=choiceType;
		this.values=new ArrayList();
	}

	public void addValue(CharacteristicValue value) {
		this.values.add(value);
	}
	/**
	 * Check whether the list of values contains a {@link CharacteristicValue} with the given code.
	 */
	public boolean containsCode(String code){
		// A null code returns false without scanning; otherwise the scan stops at the first value
		// with an equal code.
		if (code!=null)
			for(Object w:values)
				if (code.equals(((CharacteristicValue)w).getCode()))
					return true;
		return false;
	}
	public String getHeadDesc() {
		return headDesc;
	}

	public int getChoiceType() {
		return choiceType;
	}

	public ArrayList getValues() {
		return values;
	}

}
