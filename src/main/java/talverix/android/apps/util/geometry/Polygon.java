/*
 * Stores GeoPoint vertices in insertion order and tests whether a location lies inside them, in E6
 * integer degrees; the parser also uses it to hold multipoint data.
 */
package talverix.android.apps.util.geometry;

import android.location.Location;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class Polygon extends Geometry {

  private ArrayList points = new ArrayList();

  public Polygon() {
    super( 2 );
  }

  @Override
  public String toString() {
    return "Polygon [" + points + "]";
  }

  protected void addPoint( GeoPoint point ) {
    points.add( point );
  }

  /**
   * Tells whether the location lies inside this polygon.
   */
  public boolean contains( Location loc ) {
    // Degrees are multiplied by a million and truncated toward zero to match GeoPoint units, so
    // 45.5 becomes 45500000.
    return this.containsPoint( (int)(loc.getLatitude()* 1E6),
                               (int)(loc.getLongitude()* 1E6) );
  }

  // Even-odd ray casting: every edge crossed by the ray toggles the result.
  private boolean containsPoint( int latE6, int lonE6 ) {
    final int size = points.size();
    // Starting prev at the last vertex makes the first edge the one that closes the ring; an empty
    // list returns false.
    int prev = size - 1;
    boolean collision = false;
    for (int counter=0; counter<size; counter++) {
      int latitude = ((GeoPoint)points.get( counter)).getLatitudeE6();
      int longitude = ((GeoPoint)points.get( counter)).getLongitudeE6();
      int prevLatitude = ((GeoPoint)points.get( prev)).getLatitudeE6();
      int prevLongitude = ((GeoPoint)points.get( prev)).getLongitudeE6();

      // An edge counts when its longitudes straddle lonE6 and its interpolated latitude at lonE6
      // is below latE6; for example, edge (0,0)-(10,10) at longitude 5 crosses at latitude 5.
      if ((longitude < lonE6 && prevLongitude >= lonE6 || prevLongitude < lonE6 && longitude >= lonE6)
          && (double)(lonE6 - longitude) / (prevLongitude - longitude) * (prevLatitude - latitude) + latitude < latE6) {
        collision = !collision;
      }
      prev = counter;
    }
    return collision;
  }

}
