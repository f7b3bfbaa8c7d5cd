package talverix.android.apps.modules.pos.cart.checkouttour;

import android.graphics.Point;
import com.github.amlcurran.showcaseview.targets.Target;

/**
 * Target for the basic tour's menus step, reporting the owner's targetX and targetY.
 */
class MenuTargetPoint implements Target {

    final CheckoutTourBasic owner;

    MenuTargetPoint(CheckoutTourBasic checkoutTour) {
        owner = checkoutTour;
    }

    @Override
    public Point getPoint() {
        // Read at call time, so it follows whatever displayStep last assigned.
        return new Point(owner.targetX, owner.targetY);
    }
}
