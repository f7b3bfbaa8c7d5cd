/*
 * Ordered list of mixed geometries, built by the parser from collection text; GeometricRow
 * recurses into each part for bounds and matching. addPart is protected, so parts are added only
 * within this package or by subclasses.
 */
package talverix.android.geometry;

import java.util.ArrayList;

public class GeometryCollection extends Geometry
{
  private ArrayList parts;
  
  public GeometryCollection()
  {
    super(TYPE_COLLECTION);
    
    parts = new ArrayList();
  }
  
  @Override
  public String toString()
  {
    return "GeometryCollection [" + parts + "]";
  }
  
  public int getPartCount()
  {
    return parts.size();
  }
  
  public Geometry getPart(int idx)
  {
    return (Geometry) parts.get(idx);
  }
  
  protected void addPart(Geometry part)
  {
    parts.add(part);
  }
}
