/*
 * Showcase target for FullCartShowcase that reads the outer targetX and targetY on every getPoint
 * call, so it follows later changes to those fields.
 */
package talverix.android.apps.modules.pos.cart.tutorial.steps;

import android.graphics.Point;
import com.github.amlcurran.showcaseview.targets.Target;

class ArticlePointTarget implements Target
  {
  final FullCartShowcase outer;
  ArticlePointTarget(FullCartShowcase outer)
    {
    this.outer=outer;
    }
  public Point getPoint()
    {
    return new Point(outer.targetX,outer.targetY);
    }
  }
