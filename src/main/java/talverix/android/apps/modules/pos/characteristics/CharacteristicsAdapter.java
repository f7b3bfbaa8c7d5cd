package talverix.android.apps.modules.pos.characteristics;

import android.widget.ListAdapter;

/**
 * Adapter that filters the articles shown by codart by a characteristic set.<br>
 * @see CharacteristicsView
 * @see CharacteristicsFragment
 */
public interface CharacteristicsAdapter extends ListAdapter{
	/**
	 * Receives the family code and the AND-joined condition built by the view, which is empty when
	 * nothing is selected.
	 */
	void setFilter(String familyCode,String filter);
	String getItemCode(int position);
	void notifyDataSetChanged();
}
