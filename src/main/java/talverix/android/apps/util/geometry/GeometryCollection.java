/*
 * Holds an ordered list of geometries that WktParser adds while parsing a collection, and passes
 * type code 4 to the base.
 */
package talverix.android.apps.util.geometry;

import java.util.ArrayList;

public class GeometryCollection extends Geometry {

  private ArrayList geometries = new ArrayList();

  public GeometryCollection() {
    super( 4 );
  }

  @Override
  public String toString() {
    return "GeometryCollection [" + geometries + "]";
  }

  protected void addGeometry( Geometry geometry ) {
    geometries.add( geometry );
  }

}
