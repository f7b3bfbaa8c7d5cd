/*
 * Target for the basic tour's view-mode step, placed at half the screen width and the action bar
 * height.
 */
package talverix.android.apps.modules.pos.cart.checkouttour;

import android.graphics.Point;
import com.github.amlcurran.showcaseview.targets.Target;

class ViewModeTargetPoint implements Target {

    final CheckoutTourBasic owner;

    ViewModeTargetPoint(CheckoutTourBasic checkoutTour) {
        owner = checkoutTour;
    }

    @Override
    public Point getPoint() {
        // Built from the owner's current fields each time it is called.
        return new Point(owner.targetX, owner.targetY);
    }
}
