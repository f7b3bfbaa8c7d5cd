package talverix.android.apps.modules.pos.cart.checkouttour;

import android.graphics.Point;

/**
 * Uses the owner's targetX/targetY as they are at call time.
 */
class ItemsTargetPoint implements com.a.a.a.a.a {

    final CheckoutTour owner;

    ItemsTargetPoint(CheckoutTour checkoutTour) {
        owner = checkoutTour;
    }

    @Override
    public Point a() {
        return new Point(owner.targetX, owner.targetY);
    }
}
