/*
 * Base for parsed geometries, holding an integer type code that each subclass's constructor sets.
 */
package talverix.android.apps.util.geometry;

public abstract class Geometry {

  public int type;

  public Geometry( int type ) {
    this.type = type;
  }

}
