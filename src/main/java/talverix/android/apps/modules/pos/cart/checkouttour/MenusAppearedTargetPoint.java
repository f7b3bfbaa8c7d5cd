package talverix.android.apps.modules.pos.cart.checkouttour;

import android.graphics.Point;
import com.github.amlcurran.showcaseview.targets.Target;

/**
 * Target for the wide-screen menus start, reporting the tour's targetX and targetY, which are
 * first set to the screen width and the action bar height.
 */
class MenusAppearedTargetPoint implements Target {

    final CheckoutTour owner;

    MenusAppearedTargetPoint(CheckoutTour checkoutTour) {
        owner = checkoutTour;
    }

    @Override
    public Point getPoint() {
        // Read on each call rather than captured at construction.
        return new Point(owner.targetX, owner.targetY);
    }
}
