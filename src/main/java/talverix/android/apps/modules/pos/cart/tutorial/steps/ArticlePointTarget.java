package talverix.android.apps.modules.pos.cart.tutorial.steps;

import android.graphics.Point;

class ArticlePointTarget implements com.a.a.a.a.a
  {
  final FullCartShowcase outer;
  ArticlePointTarget(FullCartShowcase outer)
    {
    this.outer=outer;
    }
  /**
   * The point is read from the showcase on each call; step 4 sets it first.
   */
  public Point a()
    {
    return new Point(outer.targetX,outer.targetY);
    }
  }
