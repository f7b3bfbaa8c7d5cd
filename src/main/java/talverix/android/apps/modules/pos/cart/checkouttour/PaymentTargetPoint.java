package talverix.android.apps.modules.pos.cart.checkouttour;

import android.graphics.Point;

/**
 * Reads the owner's targetX/targetY on each call, so later updates take effect.
 */
class PaymentTargetPoint implements com.a.a.a.a.a {

    final CheckoutTourBasic owner;

    PaymentTargetPoint(CheckoutTourBasic checkoutTour) {
        owner = checkoutTour;
    }

    @Override
    public Point a() {
        return new Point(owner.targetX, owner.targetY);
    }
}
