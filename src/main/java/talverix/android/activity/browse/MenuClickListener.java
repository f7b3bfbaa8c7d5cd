/*
 * Opens the database menu for the database held in the tapped button's tag when it allows SOAP
 * object access; otherwise only a short toast is shown.
 */
package talverix.android.activity.browse;

import android.view.View;
import android.widget.Toast;

import talverix.android.soap.parsers.objects.SoapObjectInfo;

class MenuClickListener implements View.OnClickListener {
	private DatabaseListFragment.DatabaseAdapter adapter;

	MenuClickListener(DatabaseListFragment.DatabaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		SoapObjectInfo soapObject = (SoapObjectInfo) view.getTag();
		if (soapObject.isAuthSoapObj()) {
			adapter.fragment.openMenu(soapObject);
		} else {
			Toast t = Toast.makeText(adapter.activity, "No SOAP OBJ role enabled", Toast.LENGTH_SHORT);
			t.show();
		}
	}
}
