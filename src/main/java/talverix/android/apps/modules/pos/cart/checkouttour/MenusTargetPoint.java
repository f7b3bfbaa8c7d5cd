package talverix.android.apps.modules.pos.cart.checkouttour;

import android.graphics.Point;
import com.github.amlcurran.showcaseview.targets.Target;

/**
 * Target for the small-screen menus start, reporting the tour's targetX and targetY.
 */
class MenusTargetPoint implements Target {

    final CheckoutTour owner;

    MenusTargetPoint(CheckoutTour checkoutTour) {
        owner = checkoutTour;
    }

    @Override
    public Point getPoint() {
        // Values are taken from the owner at call time.
        return new Point(owner.targetX, owner.targetY);
    }
}
