/*
 * Groups the polygons the parser builds and tests whether a location falls inside any of them;
 * passes type code 3 to the base.
 */
package talverix.android.apps.util.geometry;

import android.location.Location;

import java.util.ArrayList;
import java.util.Iterator;

public class MultiPolygon extends Geometry {

  private ArrayList polygons = new ArrayList();

  public MultiPolygon() {
    super( 3 );
  }

  @Override
  public String toString() {
    return "MultiPolygon [" + polygons + "]";
  }

  protected void addPolygon( Polygon polygon ) {
    polygons.add( polygon );
  }

  /**
   * Stops at the first polygon that contains the location, and returns false when there are no
   * polygons.
   */
  public boolean contains( Location loc ) {
    boolean toRet = false;
    Iterator iterator = this.polygons.iterator();
    while( iterator.hasNext() ) {
      if (((Polygon)iterator.next()).contains( loc)) {
        toRet = true;
        break;
      }
    }
    return toRet;
  }

}
