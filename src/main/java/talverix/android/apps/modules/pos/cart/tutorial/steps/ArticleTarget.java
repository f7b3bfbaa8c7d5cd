/*
 * Showcase target for StandardCartShowcase that reads the outer targetX and targetY on every
 * getPoint call, so later updates to those fields move it.
 */
package talverix.android.apps.modules.pos.cart.tutorial.steps;

import android.graphics.Point;
import com.github.amlcurran.showcaseview.targets.Target;

class ArticleTarget implements Target
  {
  final StandardCartShowcase outer;
  ArticleTarget(StandardCartShowcase outer)
    {
    this.outer=outer;
    }
  public Point getPoint()
    {
    return new Point(outer.targetX,outer.targetY);
    }
  }
