/*
 * Turns well-known-text geometry strings, optionally prefixed by an SRID=...; clause, into this
 * package's shape types with coordinates in microdegrees. parse splits the type name from the
 * bracketed data, and parseTyped dispatches on that name. The point, ring and group helpers then
 * cut the data by brackets and commas. Polygons, multipolygons and multilinestrings all become a
 * MultiPolygon of rings, multipoints become a Polygon of vertices, and collections recurse through
 * parseTyped for each member. Unrecognised types yield null after a warning.
 */
package talverix.android.geometry;

import com.google.android.maps.GeoPoint;

import talverix.android.log.LogUtils2;

import java.util.ArrayList;

public class GeometryParser
{
  public final static Geometry parse(String s)
  {
    Geometry geometry = null;
    
    // With an SRID prefix, skips past the first ';' so the type name starts after it.
    int idx = s.startsWith("SRID=") ? s.indexOf(';') + 1 : 0;
    
    int bt = s.indexOf('(');
    
    if (bt < 0)
    {
      LogUtils2.logWarning(GeometryParser.class, "ST2JSONGeometry", "Empty geometry '" + s + "'");
    }
    else
    {
      // The data passed on keeps its opening '(' so the helpers can cut groups by brackets.
      geometry = parseTyped(s.substring(idx, bt).trim(), s.substring(bt, s.length()));
    }
    
    return geometry;
  }

  private static Geometry parseTyped(String geomType, String geomData)
  {
    Geometry geom;
    
    if (geomType.equalsIgnoreCase("POINT"))
    {
      geom = new Point2(parsePoint(geomData));
    }
    else if (geomType.equalsIgnoreCase("MULTIPOINT"))
    {
      geom = parseMultiPoint(new Polygon(), geomData);
    }
    else if (geomType.equalsIgnoreCase("POLYGON"))
    {
      geom = parseMultiPolygon(new MultiPolygon(), geomData);
    }
    else if (geomType.equalsIgnoreCase("MULTIPOLYGON"))
    {
      geom = parseMultiPolygon(new MultiPolygon(), geomData);
    }
    else if (geomType.equalsIgnoreCase("MULTILINESTRING"))
    {
      geom = parseMultiPolygon(new MultiPolygon(), geomData);
    }
    else if (geomType.equalsIgnoreCase("GEOMETRYCOLLECTION"))
    {
      geom = parseCollection(new GeometryCollection(), geomData);
    }
    else
    {
      LogUtils2.logWarning(GeometryParser.class, "__toGeometry", "Unable to parse geometry of type '" + geomType + "' with data '" + geomData + "'");

      geom = null;
    }
    
    return geom;
  }
  
  /**
   * Text is x then y, so ordinates[1] is latitude and ordinates[0] longitude: "(30 10)" gives
   * latitude 10000000 and longitude 30000000 microdegrees.
   */
  private static GeoPoint parsePoint(String geomData)
  {
    geomData = geomData.replace("(", "");
    geomData = geomData.replace(")", "");
    
    String[] ordinates = geomData.split(" ");
    
    return toGeoPoint(ordinates[1], ordinates[0]);
  }
  
  /**
   * Each bracketed group becomes one vertex of the returned Polygon.
   */
  private static Polygon parseMultiPoint(Polygon dest, String geomData)
  {
    String[] points = splitGroups(geomData);

    for (int i = 0; i < points.length; i++)
    {
      dest.addVertex(parsePoint(points[i]));
    }
    
    return dest;
  }
  
  /**
   * Every ring, inner rings included, becomes its own Polygon in dest.
   */
  private static MultiPolygon parseMultiPolygon(MultiPolygon dest, String geomData)
  {
    String[] polygons = splitGroups(geomData);

    for (int i = 0; i < polygons.length; i++)
    {
      Polygon polygon = parseRing(polygons[i]);
      
      dest.addPolygon(polygon);
    }
    
    return dest;
  }
  
  private static GeometryCollection parseCollection(GeometryCollection destGC, String geomData)
  {
    // Drops the collection's own opening bracket so the loop meets the member type names first.
    if (geomData.startsWith("("))
    {
      geomData = geomData.substring(1);
    }
    
    while (true)
    {
      int bt = geomData.indexOf('(');
      
      if (bt == -1)
      {
        break;
      }
      
      String geomType = geomData.substring(0, bt);
      
      int t1 = 0;
      
      while (geomData.charAt(bt + t1) == '(')
      {
        t1++;
      }
      
      // Ends the member at the first run of ')' after its opening run, but never takes the
      // string's last character, which holds the collection's closing ')'. For "POINT(4
      // 6),POLYGON((1 1,2 2,1 2)))" the members are "(4 6)" and "((1 1,2 2,1 2))".
      int t2 = geomData.indexOf(')', bt + t1);
      
      while ((geomData.charAt(t2) == ')') && ((t2 + 1) < geomData.length()))
      {
        t2++;
      }
      
      destGC.addPart(parseTyped(geomType, geomData.substring(bt, t2)));
      
      // The rest starts at t2, and a leading comma before the next member is removed; the loop
      // ends when no '(' remains.
      geomData = geomData.substring(t2).trim();
      
      if (geomData.startsWith(","))
      {
        geomData = geomData.substring(1).trim();
      }
    }
    
    return destGC;
  }
  
  private static String[] splitList(String list)
  {
    return list.split(",");
  }
  
  
  /**
   * Collects the text between each '(' and the next ')', skipping empty groups and anything
   * outside brackets: "((1 2, 3 4),(5 6))" gives "1 2, 3 4" and "5 6".
   */
  private static String[] splitGroups(String list)
  {
    boolean scan = false;
    
    StringBuilder sb = new StringBuilder();
    
    int len = list.length();
    
    ArrayList destList = new ArrayList();
    
    for (int i = 0; i < len; i++)
    {
      char c = list.charAt(i);
      
      if (c == '(')
      {
        scan = true;
      }
      else if (c == ')')
      {
        if (scan && sb.length() > 0)
        {
          destList.add(sb.toString());
          
          sb.delete(0, sb.length());
        }
        
        scan = false;
      }
      else if (scan)
      {
        sb.append(c);
      }
    }
    
    return (String[]) destList.toArray(new String[destList.size()]);
  }
  
  private static Polygon parseRing(String list)
  {
    String[] vertices = splitList(list);
    
    Polygon polygon = new Polygon();
    
    for (int i = 0; i < vertices.length; i++)
    {
      // Empty entries from doubled commas are skipped, and each other entry is trimmed before it
      // is split on a space.
      if (vertices[i].length() != 0)
      {
        String pair = vertices[i].trim();
        
        String[] ords = pair.split(" ");
        
        polygon.addVertex(toGeoPoint(ords[1], ords[0]));
      }
    }
    
    return polygon;
  }
  
  /**
   * Example: north "-0.0000015" scales to -1.5 and becomes -1.
   */
  private static GeoPoint toGeoPoint(String north, String east)
  {
    // Parsed as double, scaled to microdegrees and truncated toward zero.
    return new GeoPoint((int) (Double.parseDouble(north) * 1E6), (int) (Double.parseDouble(east) * 1E6));
  }
}
