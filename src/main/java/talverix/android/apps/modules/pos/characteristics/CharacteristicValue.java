package talverix.android.apps.modules.pos.characteristics;

import talverix.android.font.StringUtils;

/**
 * Keeps the fields describing a particular characteristic
 *
 */
public class CharacteristicValue{
	private boolean enabled;
	private boolean selected;
	private String code;
	private String description;
	private String headCode;

	public CharacteristicValue(String headCode, String attrcode, String attrdesc, int enabledcount) {
		this.headCode=headCode;
		this.code=attrcode;
		// When nullIfBlank yields null, the code is used as the label instead.
		this.description=StringUtils.nullIfBlank(attrdesc);
		if (this.description==null)this.description=this.code;
		// The count from the enabled column becomes a flag: any positive count marks the value as
		// enabled.
		this.enabled=enabledcount>0;
	}
	public boolean isSelected(){
		return selected;
	}
	/**
	 * Return the description of this Attribute Value, or its code when it has none.
	 */
	public String getDescription(){
		return description;
	}

	/**
	 * Return the code of this Attribute Value.
	 */
	public String getCode() {
		return code;
	}
	public void setSelected(boolean checked) {
		selected=checked;
	}

}
