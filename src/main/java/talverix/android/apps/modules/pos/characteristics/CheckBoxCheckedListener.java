/*
 * Copies a check box's new state into the CharacteristicValue at the bound position, then fires
 * the adapter's notifier so the owning CharacteristicsView rebuilds its article filter.
 */
package talverix.android.apps.modules.pos.characteristics;

import android.widget.CompoundButton;

class CheckBoxCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final CharacteristicsView.CheckBoxAdapter adapter;
	final int position;
	CheckBoxCheckedListener(CharacteristicsView.CheckBoxAdapter owner,int position) {
		adapter=owner;
		this.position=position;
	}
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, 
			boolean isChecked) {
		((CharacteristicValue)adapter.getItem(
				position)).setSelected(isChecked);
		adapter.notifier.notifyChanged();

	}
}
