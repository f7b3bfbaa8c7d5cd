/*
 * Showcase target fixed at the x and y passed in at construction; the stored outer showcase is not
 * used by getPoint.
 */
package talverix.android.apps.modules.pos.cart.tutorial.steps;

import android.graphics.Point;
import com.github.amlcurran.showcaseview.targets.Target;

class FamilyPointTarget implements Target
  {
  final FullCartShowcase outer;
  final int x;
  final int y;
  FamilyPointTarget(FullCartShowcase outer,int x,int y)
    {
    this.outer=outer;
    this.x=x;
    this.y=y;
    }
  public Point getPoint()
    {
    return new Point(x,y);
    }
  }
