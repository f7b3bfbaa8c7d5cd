/*
 * Opens the form for a tapped favorite. The entry at the tapped position comes from the favorites
 * activity's adapter, and its two codes are passed on to start the form screen.
 */
package talverix.android;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.activity.soap.SOAPOBJFormActivity;
import talverix.android.market.R;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener {
	final favoriteActivity outer;

	FavoriteItemClickListener(final favoriteActivity outer) {
		this.outer = outer;
	}

	@Override
	public void onItemClick(final AdapterView l, final View v, final int position, final long id) {
		final favoriteActivity.FavoriteEntry item = outer.adapter.getEntry(position);

		// Open the form of the selected favorite
		SOAPOBJFormActivity.start(outer.activity, item.dbmsCode, item.jrepCode);

		// Applies the slide animation to the form screen that was just started; it must follow the
		// start call to affect that transition.
		outer.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
