/*
 * Ordered vertex list used both as a polygon ring and as the vertex holder for multipoints;
 * containsPoint runs an even-odd crossing test over the closed ring.
 */
package talverix.android.geometry;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class Polygon extends Geometry
{
  private ArrayList vertices;
  
  public Polygon()
  {
    super(TYPE_POLYGON);
    
    vertices = new ArrayList();
  }
  
  @Override
  public String toString()
  {
    return "Polygon [" + vertices + "]";
  }
  
  public int getVertexCount()
  {
    return vertices.size();
  }
  
  public GeoPoint getVertex(int idx)
  {
    return (GeoPoint) vertices.get(idx);
  }
  
  protected void addVertex(GeoPoint vertex)
  {
    vertices.add(vertex);
  }
  
  // ray casting: every edge crossed below the point toggles the inside state
  public boolean containsPoint(GeoPoint point)
  {
    boolean oddNodes = false;

    int iY = point.getLatitudeE6();
    int iX = point.getLongitudeE6();
    
    int vertexCount = vertices.size();
    
    // The previous vertex starts at the last one, so the first edge closes the ring; with no
    // vertices the loop never runs and the result is false.
    int iIndex2 = (vertexCount - 1);

    for (int i = 0; i < vertexCount; i++)
    {
      int iYi = (((GeoPoint) vertices.get(i)).getLatitudeE6()); int iXi = (((GeoPoint) vertices.get(i)).getLongitudeE6());
      int iYj = (((GeoPoint) vertices.get(iIndex2)).getLatitudeE6()); int iXj = (((GeoPoint) vertices.get(iIndex2)).getLongitudeE6());
      
      // An edge counts only when one end lies strictly below the point's longitude and the other
      // at or above it, so edgeDx is never zero and a shared vertex is not counted twice.
      if (((iXi < iX) && (iXj >= iX)) || ((iXj < iX) && (iXi >= iX)))
      {
        int dx = (iX - iXi);
        int edgeDx = (iXj - iXi);

        double lhs = ((double) dx / edgeDx) * (iYj - iYi);
        double rhs = (iYi + lhs);

        // For a square with corners at latitudes 0 and 10 and longitudes 0 and 10, the point 5,5
        // crosses only the latitude-0 edge, so it is inside.
        if (rhs < iY)
        {
          oddNodes = !oddNodes;
        }
      }
      
      iIndex2 = i;
    }
    
    return oddNodes;
  }
}
