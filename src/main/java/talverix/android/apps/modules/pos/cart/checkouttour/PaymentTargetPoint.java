/*
 * Target for the basic tour's payment step, reporting the point computed from the return row.
 */
package talverix.android.apps.modules.pos.cart.checkouttour;

import android.graphics.Point;
import com.github.amlcurran.showcaseview.targets.Target;

class PaymentTargetPoint implements Target {

    final CheckoutTourBasic owner;

    PaymentTargetPoint(CheckoutTourBasic checkoutTour) {
        owner = checkoutTour;
    }

    @Override
    public Point getPoint() {
        // Reads the owner's fields on each call, not a stored copy.
        return new Point(owner.targetX, owner.targetY);
    }
}
