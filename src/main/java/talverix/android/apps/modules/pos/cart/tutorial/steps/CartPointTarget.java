/*
 * Showcase target fixed at the coordinates given to its constructor; getPoint returns them without
 * consulting the outer showcase.
 */
package talverix.android.apps.modules.pos.cart.tutorial.steps;

import android.graphics.Point;
import com.github.amlcurran.showcaseview.targets.Target;

class CartPointTarget implements Target
  {
  final FullCartShowcase outer;
  final int x;
  final int y;
  CartPointTarget(FullCartShowcase outer,int x,int y)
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
