/*
 * Wraps one GeoPoint parsed from WKT, with type code 1 and a readable toString.
 */
package talverix.android.apps.util.geometry;

import com.google.android.maps.GeoPoint;

public class Point2 extends Geometry {

  GeoPoint point;

  public Point2( GeoPoint point ) {
    super( 1 );
    this.point = point;
  }

  @Override
  public String toString() {
    return "Point [" + point + "]";
  }

}
