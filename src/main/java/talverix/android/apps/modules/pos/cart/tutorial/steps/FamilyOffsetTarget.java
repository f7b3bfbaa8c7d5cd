package talverix.android.apps.modules.pos.cart.tutorial.steps;

import android.graphics.Point;

class FamilyOffsetTarget implements com.a.a.a.a.a
  {
  final StandardCartShowcase outer;
  FamilyOffsetTarget(StandardCartShowcase outer)
    {
    this.outer=outer;
    }
  /**
   * The point is read from the showcase on each call, 25 pixels left of the saved one; targetX 300
   * gives x 275.
   */
  public Point a()
    {
    return new Point(outer.targetX-25,outer.targetY);
    }
  }
