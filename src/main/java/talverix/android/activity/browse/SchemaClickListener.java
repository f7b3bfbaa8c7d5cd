/*
 * Starts the OLAP activity for the chosen schema: the dialog's item index selects the schema code
 * at the same position in the array prepared by showSchemaPicker, whose codes have brackets
 * removed. A slide transition follows.
 */
package talverix.android.activity.browse;

import android.content.DialogInterface;

import talverix.android.activity.soap.SOAPOlapActivity;
import talverix.android.market.R;
import talverix.android.soap.parsers.objects.SoapObjectInfo;

class SchemaClickListener implements DialogInterface.OnClickListener {
	private DatabaseListFragment parent;
	private SoapObjectInfo soapobj;
	private String[] schemas;

	SchemaClickListener(DatabaseListFragment fragment, SoapObjectInfo soapobj, String[] schemas) {
		this.parent = fragment;
		this.soapobj = soapobj;
		this.schemas = schemas;
	}

	public void onClick(DialogInterface dialog, int which) {
		SOAPOlapActivity.start(parent.app, soapobj.getCode(), schemas[which], "Olap");
		parent.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
