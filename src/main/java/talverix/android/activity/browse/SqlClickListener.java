/*
 * Opens the SQL form for the database held in the tapped SQL button's tag; getView shows that
 * button only for the dbstudio role.
 */
package talverix.android.activity.browse;

import android.view.View;

import talverix.android.soap.parsers.objects.SoapObjectInfo;

class SqlClickListener implements View.OnClickListener {
	private DatabaseListFragment.DatabaseAdapter adapter;
	
	SqlClickListener(DatabaseListFragment.DatabaseAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void onClick(View view) {		
		SoapObjectInfo soapObject = (SoapObjectInfo) view.getTag();
		adapter.fragment.openSqlForm(soapObject);
	}
}
