/*
 * Turns a WKT string, optionally prefixed with "SRID=...;", into Geometry objects. parse splits
 * the text into the type name and the bracketed data, and buildGeometry dispatches on that name.
 * Points become Point2, MULTIPOINT fills a Polygon, and ring-based types fill a MultiPolygon with
 * one Polygon per bracket group. Collections are split element by element, and each element is
 * passed back through buildGeometry. Unknown types and input without any '(' are logged and yield
 * null.
 */
package talverix.android.apps.util.geometry;

import com.google.android.maps.GeoPoint;

import talverix.android.apps.log.LogUtils;

import java.util.ArrayList;

public class WktParser {

  public static final Geometry parse( String geom ) {
    // Skip an "SRID=...;" prefix if present
    int start = geom.startsWith( "SRID=" ) ? geom.indexOf( ';' ) + 1 : 0;
    // The first '(' in the whole string ends the type name; the type is read from after the SRID
    // prefix, so "SRID=4326;POINT(1 2)" yields type "POINT".
    int index = geom.indexOf( '(' );
    Geometry toRet = null;
    if (index < 0) {
      LogUtils.warn( WktParser.class, "ST2JSONGeometry", "Empty geometry '" + geom + "'");
    } else {
      String type = geom.substring( start, index ).trim();
      // The data keeps its opening bracket, because the fill methods and fillCollection rely on
      // the brackets to find groups.
      String data = geom.substring( index, geom.length() );
      toRet = buildGeometry( type, data );
    }
    return toRet;
  }

  /**
   * <code>POINT()</code>
   * <code>MULTIPOINT(0 0,1 0,1 1,0 1,0 0)</code>
   * <code>POLYGON((0 0,1 0,1 1,0 1,0 0))</code>
   * <code>MULTIPOLYGON(((0 0,1 0,1 1,0 1,0 0)),((2 2,3 2,3 3,2 3,2 2)))</code>
   * <code>MULTILINESTRING((0 0,1 0,1 1,0 1,0 0))</code>
   */
  private final static Geometry buildGeometry( String type, String data ) {
    Geometry toRet = null;
    // Type names match case-insensitively; a null result for an unknown type is also what
    // fillCollection adds for that element.
    if (type.equalsIgnoreCase( "POINT" )) {
      toRet = new Point2( parsePoint( data ));
    } else if (type.equalsIgnoreCase( "MULTIPOINT" )) {
      toRet = fillMultiPoint( new Polygon(), data );
    } else if (type.equalsIgnoreCase( "POLYGON" )) {
      toRet = fillMultiPolygon( new MultiPolygon(), data );
    } else if (type.equalsIgnoreCase( "MULTIPOLYGON" )) {
      toRet = fillMultiPolygon( new MultiPolygon(), data );
    } else if (type.equalsIgnoreCase( "MULTILINESTRING" )) {
      toRet = fillMultiPolygon( new MultiPolygon(), data );
    } else if (type.equalsIgnoreCase( "GEOMETRYCOLLECTION" )) {
      toRet = fillCollection( new GeometryCollection(), data );
    } else {
      LogUtils.warn( WktParser.class,
                     "__toGeometry", "Unable to parse geometry of type '" + type + "' with data '" + data + "'");
    }
    return toRet;
  }

  // Parses "(x y)" where x is the longitude and y the latitude
  private final static GeoPoint parsePoint( String pointData ) {
    // Brackets are removed and the rest is split on single spaces; the first token is the
    // longitude and the second the latitude, so "(10 20)" gives latitude 20 and longitude 10.
    pointData = pointData.replace( "(", "" ).replace( ")", "" );
    String[] coords = pointData.split( " " );
    return getGeoPoint( coords[ 1 ], coords[ 0 ]);
  }

  private final static Polygon fillMultiPoint( Polygon poly, String data ) {
    // Each group between brackets becomes one point.
    String[] points = extractGroups( data );
    for (int i=0; i<points.length; i++) {
      poly.addPoint( parsePoint( points[ i ] ));
    }
    return poly;
  }

  /*
   * 79 56.35, 79 55.5, 79.12 55.14
   */
  private final static MultiPolygon fillMultiPolygon( MultiPolygon mPoly, String data ) {
    // Each innermost bracket group becomes one Polygon, so "((0 0,1 0)),((2 2,3 2))" yields two
    // polygons.
    String[] rings = extractGroups( data );
    for (int i=0; i<rings.length; i++) {
      mPoly.addPolygon( parseRing( rings[ i ] ) );
    }
    return mPoly;
  }

  private final static GeometryCollection fillCollection( GeometryCollection geometryCollection, String data ) {
    // Drops the collection's own opening bracket so the loop sees the elements, for example
    // "POINT(1 2),POLYGON((0 0,1 0))".
    if (data.startsWith( "(" )) {
      data = data.substring( 1 );
    }

    int typeIndex;
    // The loop ends when no '(' is left, which also consumes the collection's closing ')', since
    // only ")" then remains.
    while( (typeIndex = data.indexOf( '(' )) != -1) {
      String elementType = data.substring( 0, typeIndex );
      int openBracketsCounter = 0;
      // Counts leading '(' so the matching ')' can be found by depth, e.g.
      // "POLYGON((" counts 2.
      while ( data.charAt( typeIndex + openBracketsCounter ) == '(' ) {
        openBracketsCounter++;
      }
      int dataIndex = typeIndex + openBracketsCounter;
      // Buscar el ) que cierra el primer ( del elemento, contando la profundidad,
      // por ejemplo "(A (2 2))".
      int endTypeIndex = dataIndex;
      int depth = openBracketsCounter;
      // Stops just after the ')' that closes the element, or at the end of the data. For
      // "POINT(1 2),..." the element data is "(1 2)".
      while ( depth > 0 && endTypeIndex < data.length() ) {
        char c = data.charAt( endTypeIndex );
        if (c == '(') {
          depth++;
        } else if (c == ')') {
          depth--;
        }
        endTypeIndex++;
      }

      // The element data runs from its first '(' through the matching ')', brackets included, as
      // buildGeometry expects.
      String elementData = data.substring( typeIndex, endTypeIndex );
      geometryCollection.addGeometry( buildGeometry( elementType, elementData ));
      // Removes the consumed element and its separating comma before the next element is searched.
      data = data.substring( endTypeIndex ).trim();
      if (data.startsWith( "," )) {
        data = data.substring( 1 );
      }
    }

    return geometryCollection;
  }

  private final static String[] splitCommas( String line ) {
    return line.split( "," );
  }

  private final static String[] extractGroups( String str ) {
    // Text is collected only after a '(' and is emitted at the next ')'; a second ')' adds nothing
    // because startGroup is false by then, and empty groups are dropped.
    StringBuffer sb = new StringBuffer();
    int len = str.length();
    ArrayList groups = new ArrayList();
    boolean startGroup = false;
    for (int i=0; i<len; i++) {
      if (str.charAt( i ) == '(') {
        startGroup = true;
          continue;
      }
      if (str.charAt( i ) == ')') {
        if (startGroup && sb.length() > 0) {
          groups.add( sb.toString() );
          sb.delete( 0, sb.length() );
        }
        startGroup = false;
        continue;
      }
      if (startGroup) {
        sb.append( str.charAt( i ));
      }
    }
    // Commas between groups fall outside any open group and are ignored, so "(((a)),((b)))" yields
    // ["a", "b"].
    return (String[]) groups.toArray( new String[groups.size()] );
  }

  // Parses a comma separated list of "x y" pairs into a polygon
  private final static Polygon parseRing( String line ) {
    String[] linePoints = splitCommas( line );
    Polygon lineString = new Polygon();
    for (int i= 0; i<linePoints.length; i++) {
      // Empty pieces, such as those from a trailing comma, are skipped rather than parsed.
      if (linePoints[ i ].length() == 0) {
        continue;
      }
      // Trimming handles a space after each comma, as in "0 0, 1 0"; the first token is the
      // longitude and the second the latitude.
      String coords[] = linePoints[ i ].trim().split( " " );
      GeoPoint point = getGeoPoint( coords[ 1 ], coords[ 0 ] );
      lineString.addPoint( point );
    }
    return lineString;
  }

  private final static GeoPoint getGeoPoint( String latitude, String longitude) {
    // Parsing goes through float before scaling, so low digits can shift: "56.35" becomes about
    // 56350000 but may be off by a few units.
    int latitudeE6 =  (int) (Float.parseFloat(latitude) * 1E6);
    int longitudeE6 = (int) (Float.parseFloat(longitude) * 1E6);
    return new GeoPoint( latitudeE6, longitudeE6 );
  }



}
