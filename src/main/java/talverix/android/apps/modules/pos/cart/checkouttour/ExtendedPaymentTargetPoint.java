/*
 * Target for the extended tour's payment highlight, placed at the owner's targetX and targetY.
 */
package talverix.android.apps.modules.pos.cart.checkouttour;

import android.graphics.Point;
import com.github.amlcurran.showcaseview.targets.Target;

class ExtendedPaymentTargetPoint implements Target {

    final CheckoutTourExtended owner;

    ExtendedPaymentTargetPoint(CheckoutTourExtended checkoutTour) {
        owner = checkoutTour;
    }

    @Override
    public Point getPoint() {
        // Reads the fields on each call, so later changes on the owner move the point.
        return new Point(owner.targetX, owner.targetY);
    }
}
