/*
 * A single map point in microdegrees. The double constructor scales degrees by 1E6 and truncates
 * toward zero. equalsPoint compares both coordinates exactly, leaving any tolerance to the
 * bounding-box fuzz in GeometricRow.
 */
package talverix.android.geometry;

import com.google.android.maps.GeoPoint;

public class Point2 extends Geometry
{
  GeoPoint point;
  
  public Point2(GeoPoint point)
  {
    super(TYPE_POINT);
    
    this.point = point;
  }
  
  public Point2(double lat, double lng)
  {
    super(TYPE_POINT);
    
    this.point = new GeoPoint((int) (lat * 1E6), (int)(lng * 1E6));
  }
  
  @Override
  public String toString()
  {
    return "Point [" + point + "]";
  }
  
  public GeoPoint getPoint()
  {
    return point;
  }
  
  public boolean equalsPoint(GeoPoint gp)
  {
    return ((point.getLatitudeE6() == gp.getLatitudeE6()) && (point.getLongitudeE6() == gp.getLongitudeE6()));
  }
}
