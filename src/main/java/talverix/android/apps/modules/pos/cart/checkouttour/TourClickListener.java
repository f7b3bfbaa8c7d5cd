/*
 * Holds a tour reference and handles clicks with an empty body, so clicks it receives change no
 * tour state.
 */
package talverix.android.apps.modules.pos.cart.checkouttour;

import android.view.View;

class TourClickListener implements View.OnClickListener {

    final CheckoutTour owner;

    TourClickListener(CheckoutTour checkoutTour) {
        owner = checkoutTour;
    }

    @Override
    public void onClick(View v) { }
}
