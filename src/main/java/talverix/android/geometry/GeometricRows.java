/*
 * Collects GeometricRow objects in a list and keeps one bounding box over every row that has
 * vertices. When built from a result set, it first picks the columns whose native type marks them
 * as geometric. Each result row then becomes a GeometricRow whose slots come from those columns
 * and whose legend entries come from numeric range styles, with progress reported per row. Every
 * insertion path, including the list's own add, goes through addRow, so the box stays in step. The
 * result set is kept for later row lookups, next to a one-slot pending point hand-off.
 */
package talverix.android.geometry;

import com.google.android.maps.GeoPoint;

import talverix.android.activity.ProcessHost;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.LegendEntry;
import talverix.android.log.LogUtils2;

import java.sql.SQLException;
import java.util.ArrayList;

public class GeometricRows extends ArrayList
{
  /**
   * Result-set column numbers, 1-based; slot i of each GeometricRow is read from
   * geometricColumns[i].
   */
  private Integer[]          geometricColumns;
  /**
   * Parallel to geometricColumns; marks which slots are selected.
   */
  private boolean[]          geometryFlags;
  /**
   * Counts the geometric columns that carry a range style, not vertices.
   */
  private int                pointCount;
  private IndexedPoint       pending;
  
  private ExtendedResultSet resultSet;
  
  private int minLat, maxLat;
  private int minLng, maxLng;
  
  /**
   * Set until the first row with vertices seeds the bounds.
   */
  private boolean first = true;
  
  /**
   * Casts to GeometricRow, so adding any other object throws ClassCastException; routing through
   * addRow keeps the bounds up to date.
   */
  @Override
  public boolean add(Object o)
  {
    return addRow((GeometricRow)o);
  }
  
  public GeometricRows()
  {
  }
  
  public GeometricRows(Geometry geom)
  {
    addRow(new GeometricRow(geom));
  }
  
  public GeometricRows(ProcessHost progress, ExtendedResultSet rs) throws SQLException
  {
    resultSet = rs;
    
    // With no geometric column the list stays empty, though resultSet is still kept.
    if (scanColumns(rs.getMetaInfo()) == false) return;
    
    int i = 0;
    
    if (progress != null) progress.getListener().setMax(rs.getRowCount());
    
    // Rewinds the cursor so every row is read, whatever position the result set was left at.
    resultSet.beforeFirst();
    
    while (resultSet.next())
    {
      i++;
      __addResultRow(rs);
      
      if (progress != null)
      {
        progress.getListener().setProgress(i);
      }
    }
  }
  
  public int getPointCount()
  {
    return pointCount;
  }
  
  /**
   * One-shot hand-off: returns the stored point and clears it, so a second call returns null until
   * setPending is called again.
   */
  public IndexedPoint takePending()
  {
    IndexedPoint ip = pending; pending = null; return ip;
  }
  
  public void setPending(IndexedPoint pending)
  {
    this.pending = pending;
  }
  
  public boolean addRow(GeometricRow row)
  {
    super.add(row);
    
    // A row without vertices (all its geometries NULL) adds nothing, and the first row with
    // vertices seeds the bounds; otherwise the zero defaults would pull the box toward 0,0.
    if (!row.hasBounds()) return true;
    
    if (first)
    {
      first = false;
      
      minLat = row.getMinLat();
      maxLat = row.getMaxLat();
      
      minLng = row.getMinLng();
      maxLng = row.getMaxLng();
    }
    else
    {
      minLat = Math.min(minLat, row.getMinLat());
      minLng = Math.min(minLng, row.getMinLng());
      
      maxLat = Math.max(maxLat, row.getMaxLat());
      maxLng = Math.max(maxLng, row.getMaxLng());
    }
    
    return true;
  }
  
  public ExtendedResultSet getResultSet()
  {
    return resultSet;
  }
  
  /**
   * Moves the shared cursor to the given row, then returns that row's subset advanced to its first
   * row. It returns null when the list was not built from a result set. Later reads of resultSet
   * start from this new position.
   */
  public ExtendedResultSet fetchResultAt(int index) throws SQLException
  {
    ExtendedResultSet result = null;
    
    if (resultSet != null)
    {
      resultSet.absolute(index);
      
      result = resultSet.getSubset();
      
      result.next();
    }
    
    return result;
  }
  
  public boolean hasGeometryColumns()
  {
    return (geometricColumns != null) && (geometricColumns.length > 0);
  }
  
  public Integer[] getGeometryColumns()
  {
    return geometricColumns;
  }
  
  public boolean[] getGeometryFlags()
  {
    return geometryFlags;
  }
  
  private void __addResultRow(ExtendedResultSet rs) throws SQLException
  {
    // The row keeps the result set's current row number, and its slot count equals the number of
    // geometric columns.
    GeometricRow row = new GeometricRow(rs.getRow(), geometricColumns.length);
    
    for (int i = 0; i < geometricColumns.length; i++)
    {
      int column = geometricColumns[i];
      
      row.setGeometryAt(i, rs.getColumnInfo(column), __readGeometry(rs, column));
    }
    
    addRow(row);
  }
  
  /**
   * Returns the range-style legend entry for the column's linked value when that linked column is
   * numeric; otherwise null, which makes setGeometryAt pick a random colour.
   */
  private LegendEntry __readGeometry(ExtendedResultSet rs, int column) throws SQLException
  {
    ColumnMetadata colMeta = rs.getMetaInfo();
    LegendEntry result = null;
    
    if (colMeta.hasRangeStyle(column))
    {
      int link = colMeta.resolveLink(column);
      
      if (colMeta.isNumeric(link))
      {
        double dValue = rs.getDouble(link);
        
        result = colMeta.getRangeStyleMatching(column, dValue);
      }
    }
    
    return result;
  }
  
  private boolean scanColumns(ColumnMetadata cm)
  {
    boolean populate = false;
    
    ArrayList geomColumns = new ArrayList();
    
    for (int i = 1; i <= cm.getColumnCount(); i++)
    {
      if (cm.hasNativeType(i))
      {
        geomColumns.add(Integer.valueOf(i));
        
        if (cm.hasRangeStyle(i))
        {
          pointCount++;
        }
      }
    }
    
    if (geomColumns.size() == 0)
    {
      LogUtils2.log("W", this, "__setGeometricColumns", "No geometric columns found");
    }
    else
    {
      geometricColumns = (Integer[]) geomColumns.toArray(new Integer[geomColumns.size()]);
      
      geometryFlags = new boolean[geometricColumns.length];
      
      // A column with a header is selected when shouldHideHeader reports true; a column without a
      // header is always selected.
      for (int i = 0; i < geometricColumns.length; i++)
      {
        int col = geometricColumns[i];
        
        if (cm.hasHeader(col))
        {
          if (cm.shouldHideHeader(col, false) == true) 
          {
            geometryFlags[i] = true;
          }
          else 
          {
            geometryFlags[i] = false;
          }
        }
        else
        {
          geometryFlags[i] = true;
        }
      }
      
      boolean anyGeom = false;
      
      for (int i = 0; i < geometryFlags.length; i++) if (geometryFlags[i] == true) anyGeom = true;
      
      // Makes sure at least one slot is selected, falling back to the first geometric column.
      if (anyGeom == false) geometryFlags[0] = true;
      
      populate = true;
    } 
    
    return populate;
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
  
  /**
   * Midpoint by integer division: minLat 10 and maxLat 15 give 10 + 2 = 12. When no row has
   * vertices, the bounds are all 0 and the centre is 0,0.
   */
  public final GeoPoint getCenter()
  {
    int iCenterLatitude = minLat + ((maxLat - minLat)/2);
    int iCenterLongitude = minLng + ((maxLng - minLng)/2);
    
    return new GeoPoint(iCenterLatitude, iCenterLongitude);
  }
}
