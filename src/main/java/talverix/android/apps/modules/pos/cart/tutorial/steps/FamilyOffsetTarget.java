/*
 * Showcase target that reads StandardCartShowcase's targetX and targetY when asked and shifts x
 * left by 25. For example, (300,120) becomes (275,120).
 */
package talverix.android.apps.modules.pos.cart.tutorial.steps;

import android.graphics.Point;
import com.github.amlcurran.showcaseview.targets.Target;

class FamilyOffsetTarget implements Target
  {
  final StandardCartShowcase outer;
  FamilyOffsetTarget(StandardCartShowcase outer)
    {
    this.outer=outer;
    }
  public Point getPoint()
    {
    return new Point(outer.targetX-25,outer.targetY);
    }
  }
