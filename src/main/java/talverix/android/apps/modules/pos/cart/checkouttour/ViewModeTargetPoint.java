package talverix.android.apps.modules.pos.cart.checkouttour;

import android.graphics.Point;

/**
 * Returns the owner's current targetX/targetY, so later writes move this target.
 */
class ViewModeTargetPoint implements com.a.a.a.a.a {

    final CheckoutTourBasic owner;

    ViewModeTargetPoint(CheckoutTourBasic checkoutTour) {
        owner = checkoutTour;
    }

    @Override
    public Point a() {
        return new Point(owner.targetX, owner.targetY);
    }
}
