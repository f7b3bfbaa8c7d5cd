package talverix.android.apps.modules.pos.cart.tutorial.steps;

import android.graphics.Point;

class ArticleTarget implements com.a.a.a.a.a
  {
  final StandardCartShowcase outer;
  ArticleTarget(StandardCartShowcase outer)
    {
    this.outer=outer;
    }
  /**
   * The point is read from the showcase on each call, so a later change to targetX or targetY
   * moves it.
   */
  public Point a()
    {
    return new Point(outer.targetX,outer.targetY);
    }
  }
