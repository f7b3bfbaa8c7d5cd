package talverix.android.apps.modules.sfa.question;

import android.content.DialogInterface;

class ConfirmAddEanOkListener implements DialogInterface.OnClickListener
{
	final ConfirmAddEanClickListener parent;
	
	ConfirmAddEanOkListener(ConfirmAddEanClickListener p_parent)
	{
		parent = p_parent;
	}
	
	@Override
	public void onClick(DialogInterface p_dialog, int p_which)
	{
		// Stores the text on the bean, puts it in the field as a scan would, then clears the field.
		parent.bean.setString("ean_code", parent.text);
		parent.barcodeField.setText(parent.text);
		parent.barcodeField.validate();
		parent.barcodeField.clear();
	}
}
