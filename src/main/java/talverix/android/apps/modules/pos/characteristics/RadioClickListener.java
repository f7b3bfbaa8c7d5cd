/*
 * Keeps a radio group to a single choice. A click unchecks the previous button and value, stores
 * the clicked one as the adapter's selection and notifies the owning view to filter again.
 */
package talverix.android.apps.modules.pos.characteristics;

import android.view.View;
import android.widget.CompoundButton;

class RadioClickListener implements View.OnClickListener {
	final CharacteristicsView.RadioAdapter adapter;
	final int position;
	RadioClickListener(CharacteristicsView.RadioAdapter owner,int position) {
		this.adapter=owner;
		this.position=position;
	}
	@Override
	public void onClick(View v) {
		// Clicking the selected button again clears it and sets it back, and still sends a
		// notification.
		if(adapter.selected!=null){
			adapter.selected.setSelected(false);
			adapter.selectedView.setChecked(false);
		}
		//Remember the new selection
		adapter.selected=(CharacteristicValue)adapter.getItem(position);
		adapter.selectedView=(CompoundButton)v;
		adapter.selected.setSelected(true);
		adapter.selectedView.setChecked(true);
		adapter.notifier.notifyChanged();
	}
}
