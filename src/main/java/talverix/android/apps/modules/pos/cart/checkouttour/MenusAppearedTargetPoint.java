package talverix.android.apps.modules.pos.cart.checkouttour;

import android.graphics.Point;

/**
 * Point comes from the owner's current targetX/targetY, read on each call.
 */
class MenusAppearedTargetPoint implements com.a.a.a.a.a {

    final CheckoutTour owner;

    MenusAppearedTargetPoint(CheckoutTour checkoutTour) {
        owner = checkoutTour;
    }

    @Override
    public Point a() {
        return new Point(owner.targetX, owner.targetY);
    }
}
