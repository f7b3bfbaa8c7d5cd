package talverix.android.apps.modules.movements;

import android.view.View;

class ScanClickListener implements View.OnClickListener {

	
	final MovementFragment owner;
	
	ScanClickListener(MovementFragment owner) {
		this.owner = owner;
	}


	@Override
	public void onClick(View view) {
		// No action on a simple click.
	}

}
