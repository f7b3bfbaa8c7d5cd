package talverix.android.apps.modules.pos.cart.checkouttour;

import android.graphics.Point;

/**
 * Returns the owner's targetX/targetY as they stand when called, after step 2 sets them.
 */
class ExtendedPaymentTargetPoint implements com.a.a.a.a.a {

    final CheckoutTourExtended owner;

    ExtendedPaymentTargetPoint(CheckoutTourExtended checkoutTour) {
        owner = checkoutTour;
    }

    @Override
    public Point a() {
        return new Point(owner.targetX, owner.targetY);
    }
}
