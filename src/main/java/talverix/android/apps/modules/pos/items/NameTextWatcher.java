/*
 * Mirrors the name field of the edit dialog: each change is shown on the preview and stored as
 * familyDesc, which SaveClickListener saves.
 */
package talverix.android.apps.modules.pos.items;

import android.text.Editable;
import android.text.TextWatcher;

class NameTextWatcher implements TextWatcher {
	NameTextWatcher(FamiliesFragment _frag) {
		fragment = _frag;
	}

	final FamiliesFragment fragment;

	@Override
	public void onTextChanged(CharSequence s, int start,
			int before, int count) {
		fragment.preview.setText(s);
		fragment.familyDesc = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {}

	@Override
	public void afterTextChanged(Editable s) {}

}
