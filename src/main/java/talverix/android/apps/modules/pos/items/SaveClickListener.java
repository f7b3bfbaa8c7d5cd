package talverix.android.apps.modules.pos.items;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.Toast;

class SaveClickListener implements DialogInterface.OnClickListener {
	SaveClickListener(FamiliesFragment _frag) {
		fragment = _frag;
	}

	final FamiliesFragment fragment;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ContentValues values = new ContentValues();
		// A newly generated code is put first and is replaced by the existing code when editing.
		// Any failure is printed and shown to the user, and the dialog closes either way.
		values.put("family_code", ItemSync.nextFamilyCode(fragment.activity));
		values.put("family_desc", fragment.familyDesc);
		values.put("bg_color", fragment.bgColor);
		values.put("text_color", fragment.textColor);
		try {
			if (fragment.familyCode == null) {
				ItemSync.insertFamily(fragment.activity,values);
			} else {
				values.put("family_code", fragment.familyCode);
				ItemSync.updateFamily(fragment.activity,values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(fragment.activity, "The family could not be saved", Toast.LENGTH_LONG).show();
		}
		dialog.dismiss();
	}
}
