/*
 * On a tap in the tag list, reads that row's tag code and read-only flag from the fragment's
 * adapter cursor. It then starts the host's tag flow with scheme "talverix".
 */
package talverix.android.apps.hardware.nfc;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class TagItemClickListener implements OnItemClickListener {
	final TagListFragment owner;
	TagItemClickListener(TagListFragment o) {
		owner = o;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Cursor c = owner.adapter.getCursor();
		c.moveToPosition(position);
		
		String tagCode = c.getString(c.getColumnIndexOrThrow("tag_code"));
		c.getString(c.getColumnIndexOrThrow("tag_name"));
		// Any stored value other than 1 counts as writable.
		boolean readOnly = c.getInt(c.getColumnIndexOrThrow("tag_readonly"))==1;
				
		owner.host.start("talverix", tagCode, readOnly);		
	}
	
}
