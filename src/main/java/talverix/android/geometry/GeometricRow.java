/*
 * Holds the geometries of one result row, one slot per geometry column, and keeps a
 * latitude/longitude bounding box in microdegrees. The box grows as each vertex is added.
 * setGeometryAt and the single-geometry constructor walk a geometry down to its vertices to widen
 * the box, then tag it with a legend colour or a random one. matchesPoint uses the box as a quick
 * filter, widening it by a fuzz when a slot is a point or empty. It runs exact shape tests only
 * for rows made of polygon-like geometries.
 */
package talverix.android.geometry;

import android.graphics.Color;

import com.google.android.maps.GeoPoint;

import talverix.android.jdbc.data.LegendEntry;

public class GeometricRow
{
  /**
   * Bounds in microdegrees; they stay 0 until the first vertex clears first, so they mean
   * something only when hasBounds is true.
   */
  protected int minLat, maxLat;
  protected int minLng, maxLng;
  
  private boolean first = true;
  
  private Geometry[] geometries;
  /**
   * Row number given by the caller; it stays 0 for the single-geometry constructor.
   */
  private int rowIndex;
  
  public GeometricRow(int rowIdx, int len)
  {
    this.rowIndex = rowIdx;
    this.geometries = new Geometry[len];
  }
  
  /**
   * Needs a non-null geometry, since includeGeometry reads its type at once; the box is set from
   * that geometry's vertices.
   */
  public GeometricRow(Geometry geom)
  {
    geometries = new Geometry[] { geom };
    
    includeGeometry(geom);
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    
    sb.append("GeometricRow[" + rowIndex + "] lat-min=" + minLat + " lat-max=" + maxLat + " lng-min=" + minLng + " lng-max=" + maxLng + "\n");
    
    for (int i = 0; i < geometries.length; i++)
    {
      sb.append(geometries[i]);
      sb.append("\n");
    }
    
    return sb.toString();
  }
  
  /**
   * A null geometry leaves the slot null and the box unchanged. Otherwise the box is widened
   * first, then the tag gets the legend background colour, or a random colour when no legend entry
   * is given.
   */
  public final void setGeometryAt(int idx, Geometry geom, LegendEntry data)
  {
    if (geom != null)
    {
      includeGeometry(geom);
      
      geom.setTag(data != null ? data.getBgColor() : randomColor());
      geom.setData(data);
      
      geometries[idx] = geom;
    }
  }
  
  public final Geometry[] getGeometries()
  {
    return geometries;
  }
  
  /**
   * False while no vertex has set the bounds, as for a row whose geometries are all NULL.
   */
  public final boolean hasBounds()
  {
    return !first;
  }
  
  public final int getMinLat()
  {
    return minLat;
  }
  
  public final int getMaxLat()
  {
    return maxLat;
  }
  
  public final int getMinLng()
  {
    return minLng;
  }
  
  public final int getMaxLng()
  {
    return maxLng;
  }
  
  public static final int randomColor()
  {
    // Color.rgb sets the alpha byte to 0xFF; masking with 0xffffff clears it, so the result has
    // the form 0x00rrggbb.
    return (Color.rgb((int) (Math.random() * 256), (int) (Math.random() * 256), (int) (Math.random() * 256)) & 0xffffff);
  }
  
  /**
   * When geomFlags is given, it selects the slots that take part by index and must be at least as
   * long as the geometries array; null selects them all.
   */
  public final boolean matchesPoint(GeoPoint point, int fuzzLat, int fuzzLng, boolean[] geomFlags)
  {
    boolean match = true;
    
    int lngTest = point.getLongitudeE6();
    int latTest = point.getLatitudeE6();
    
    int geomLength = geometries.length;
    
    boolean fuzzyPos = false;
    boolean isPointGeometry = true;
    
    // A selected slot that is null or a point makes the whole test fuzzy, and any selected
    // non-point clears isPointGeometry. With no slot selected, both keep their start values and
    // only the zero-fuzz box test runs.
    for (int i = 0; i < geomLength; i++)
    {
      if ((geomFlags == null) || (geomFlags[i] == true))
      {
        if ((geometries[i] == null) || (geometries[i].getType() == Geometry.TYPE_POINT))
        {
          fuzzyPos = true;
        }
        else
        {
          isPointGeometry = false;
        }
      }
    }
    
    int latFuzz = 0, lngFuzz = 0;
    
    // Half the fuzz goes on each side: fuzzLat 100 widens the box by 50 microdegrees below minLat
    // and 50 above maxLat.
    if (fuzzyPos)
    {
      latFuzz = fuzzLat / 2;
      lngFuzz = fuzzLng / 2;
    }  
    
    if (isNear(latTest, lngTest, latFuzz, lngFuzz))
    {
      // only rows made purely of non-point geometries need an exact shape test
      if (!isPointGeometry && !fuzzyPos)
      {
        // Inside the box, the row matches only if some selected geometry contains or equals the
        // point.
        match = false;
        
        for (int i = 0; (i < geomLength); i++)
        {
          if ((geomFlags == null) || (geomFlags[i] == true))
          {
            if ((geometries[i] != null) && matchesGeometry(geometries[i], point))
            {
              match = true; break;
            }
          }
        }
      }
    }
    else
    {
      match = false;
    }
    
    return match;
  }
  
  /**
   * The comparisons are strict, so with zero fuzz a point lying exactly on an edge, such as lat
   * equal to minLat, is not near. A single-vertex row therefore needs a positive fuzz to match.
   */
  public boolean isNear(int lat, int lng, int latFuzz, int lngFuzz)
  {
    return (lat > (minLat - latFuzz) && lat < (maxLat + latFuzz) && lng > (minLng - lngFuzz) && lng < (maxLng + lngFuzz));
  }
  
  /**
   * Recurses into multipolygons and collections and stops at the first member that matches; any
   * other type code yields false.
   */
  private boolean matchesGeometry(Geometry geom, GeoPoint point)
  {
    boolean match = false;
    
    switch (geom.getType())
    {
    case Geometry.TYPE_POINT:
      match = ((Point2)geom).equalsPoint(point);
      break;

    case Geometry.TYPE_POLYGON:
      match = ((Polygon)geom).containsPoint(point);
      break;

    case Geometry.TYPE_MULTIPOLYGON:

      MultiPolygon mp = (MultiPolygon)geom;
      
      for (int i = 0; i < mp.getPolygonCount() && (match == false); i++)
      {
        match = matchesGeometry(mp.getPolygon(i), point);
      }
      break;
      
    case Geometry.TYPE_COLLECTION:
      
      GeometryCollection gc = (GeometryCollection)geom;
      
      for (int i = 0; i < gc.getPartCount() && (match == false); i++)
      {
        match = matchesGeometry(gc.getPart(i), point);
      }
      break;
    }
    
    return match;
  }
  
  /**
   * Walks the same type tree as matchesGeometry and feeds every vertex to includePoint; other type
   * codes add nothing.
   */
  private void includeGeometry(Geometry geom)
  {
    switch (geom.getType())
    {
    case Geometry.TYPE_POINT:
      
      includePoint(((Point2)geom).getPoint());
      
      break;
      
    case Geometry.TYPE_POLYGON:
      
      Polygon p = (Polygon)geom;
      
      for (int i = 0; i < p.getVertexCount(); i++)
      {
        includePoint(p.getVertex(i));
      }
      
      break;

    case Geometry.TYPE_MULTIPOLYGON:
      
      MultiPolygon mp = (MultiPolygon)geom;
      
      for (int i = 0; i < mp.getPolygonCount(); i++)
      {
        includeGeometry(mp.getPolygon(i));
      }
      
      break;
      
    case Geometry.TYPE_COLLECTION:
      
      GeometryCollection gc = (GeometryCollection)geom;
      
      for (int i = 0; i < gc.getPartCount(); i++)
      {
        includeGeometry(gc.getPart(i));
      }
      
      break;
    }
  }
  
  private void includePoint(GeoPoint vertex)
  {
    int lat = vertex.getLatitudeE6();
    int lng = vertex.getLongitudeE6();
    
    // The first vertex seeds all four bounds, so the zero defaults never enter a min or max.
    if (first)
    {
      first = false;
      
      minLat = lat;
      minLng = lng;
      
      maxLat = lat;
      maxLng = lng;
    }
    else
    {
      minLat = Math.min(minLat, lat);
      minLng = Math.min(minLng, lng);
      
      maxLat = Math.max(maxLat, lat);
      maxLng = Math.max(maxLng, lng);
    }
  }
}
