/*
 * Ordered list of Polygon rings, filled by the parser from polygon, multipolygon and
 * multilinestring text. GeometricRow widens its bounds by every ring and matches a point that lies
 * inside any ring.
 */
package talverix.android.geometry;

import java.util.ArrayList;

public class MultiPolygon extends Geometry
{
  private ArrayList polygons;
  
  public MultiPolygon()
  {
    super(TYPE_MULTIPOLYGON);
    
    polygons = new ArrayList();
  }
  
  @Override
  public String toString()
  {
    return "MultiPolygon [" + polygons + "]";
  }
  
  public int getPolygonCount()
  {
    return polygons.size();
  }
  
  public Polygon getPolygon(int idx)
  {
    return (Polygon)polygons.get(idx);
  }
  
  protected void addPolygon(Polygon polygon)
  {
    polygons.add(polygon);
  }
}
