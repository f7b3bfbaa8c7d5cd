/*
 * Progress payload passed from the tasks' background work to their UI-thread handlers. A position
 * message moves the progress dialog and shows its text. A column message is applied to that
 * column, setting a value and a default, or an error text.
 */
package talverix.android.apps.modules.wms.form;

import talverix.android.apps.modules.wms.columns.FormColumn;

public class UiMessage {

	private int kind = 0;
	private String text;
	private int position;
	private FormColumn item;
	private Exception error;
	
	UiMessage(int position, String message) {
		this.kind = 0;
		this.position = position;
		this.text = message;
	}
	
	UiMessage(FormColumn item, String message) {
		this.kind = 1;
		this.item = item;
		this.text = message;
	}
	
	UiMessage(FormColumn item, Exception e) {
		this.kind = 3;
		this.item = item;
		this.error = e;
	}
	
	/**
	 * True when no column is attached, which marks the message for the progress dialog rather than
	 * for apply.
	 */
	public boolean hasTarget() {
		return (this.item == null);
	}
	
	public String getText() {
		return this.text;
	}
	
	public int getProgress() {
		return this.position;
	}
	
	public void apply() {
		switch(this.kind) {
		case 1:
			// If isExists is true the value becomes "Not found", otherwise it is cleared, and then
			// the text becomes the default.
			if(this.item.isExists())
				this.item.setValue("Not found");
			else
				this.item.setValue(null);
			this.item.setDefault(this.text);
			break;
		case 2:
			if(this.item.isExists())
				this.item.setValue("Not found");
			else
				this.item.setValue(null);
			break;
		case 3:
			// Falls back to toString when the exception has no message, so the column never shows
			// null.
			this.item.setValue((this.error.getMessage() == null) ? this.error.toString() : this.error.getMessage());
			break;
		default:
			throw new IllegalArgumentException("unsupported UI message type " + this.kind);
		}
	}
}
