package talverix.android.apps.modules.pos.cart.checkouttour;

import android.graphics.Point;
import com.github.amlcurran.showcaseview.targets.Target;

/**
 * Target for the small-screen opening step that reports any CheckoutTour's targetX and targetY.
 */
class ItemsTargetPoint implements Target {

    final CheckoutTour owner;

    ItemsTargetPoint(CheckoutTour checkoutTour) {
        owner = checkoutTour;
    }

    @Override
    public Point getPoint() {
        // Built fresh on each call from the owner's current fields.
        return new Point(owner.targetX, owner.targetY);
    }
}
