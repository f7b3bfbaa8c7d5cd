/*
 * Base for every shape: an integer type code that the matching and bounds walks switch on, a tag
 * that GeometricRow fills with a colour, and an optional legend entry that also supplies the
 * bitmap (null without one).
 */
package talverix.android.geometry;

import android.graphics.Bitmap;

import talverix.android.jdbc.data.LegendEntry;

public abstract class Geometry
{
  public static final int TYPE_POLYGON              = 2;
  public static final int TYPE_MULTIPOLYGON         = 3;
  public static final int TYPE_COLLECTION           = 4;
  public static final int TYPE_POINT                = 1;

  public int type;
  public int tag;
  
  public LegendEntry data;
  
  public Geometry(int type)
  {
    this.type = type;
  }
  
  public int getType()
  {
    return type;
  }
  
  public void setData(LegendEntry data)
  {
    this.data = data;
  }
  
  public Bitmap getBitmap()
  {
    return data != null ? data.getImage() : null;
  }
  
  public void setTag(int tag)
  {
    this.tag = tag;
  }
  
  public int getTag()
  {
    return tag;
  }
}
