package talverix.android.apps.modules.pos.cart.checkouttour;

import android.graphics.Point;

/**
 * Each call returns the owner's present targetX/targetY as a new point.
 */
class MenusTargetPoint implements com.a.a.a.a.a {

    final CheckoutTour owner;

    MenusTargetPoint(CheckoutTour checkoutTour) {
        owner = checkoutTour;
    }

    @Override
    public Point a() {
        return new Point(owner.targetX, owner.targetY);
    }
}
