/*
 * Click listener holding a BaseShowcase whose onClick is empty, so clicks routed to it leave the
 * tutorial step unchanged.
 */
package talverix.android.apps.modules.pos.cart.tutorial.steps;

import android.view.View;

class ShowcaseClickListener implements View.OnClickListener
    { 
    final BaseShowcase showcase;
		ShowcaseClickListener(BaseShowcase showcase)
			{
			this.showcase=showcase;
			}
		public void onClick(View v) {}
    }
