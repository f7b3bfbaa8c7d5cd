package talverix.android.apps.modules.pos.cart.checkouttour;

import android.graphics.Point;

/**
 * Builds a point from the owner's fields each time, so field changes show.
 */
class MenuTargetPoint implements com.a.a.a.a.a {

    final CheckoutTourBasic owner;

    MenuTargetPoint(CheckoutTourBasic checkoutTour) {
        owner = checkoutTour;
    }

    @Override
    public Point a() {
        return new Point(owner.targetX, owner.targetY);
    }
}
