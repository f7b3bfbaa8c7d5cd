/*
 * Pairs a map point with an integer index; GeometricRows holds one as its pending hand-off.
 */
package talverix.android.geometry;

import com.google.android.maps.GeoPoint;

public class IndexedPoint
{
  public int index;
  public GeoPoint point;
  
  public IndexedPoint(int index, GeoPoint point)
  {
    this.index = index;
    this.point = point;
  }
}
