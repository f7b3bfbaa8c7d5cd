/*
 * A tab's list of columns that also registers each column added through add or addColumn with its
 * owning ObjectDefinition. It computes layout counts from the columns' row numbers.
 */
package talverix.android.soap.parsers.objects.definition;

import java.util.ArrayList;
import java.util.Iterator;

public class ColumnList extends ArrayList
{
  private ObjectDefinition owner;

  public boolean add(Object obj){
    return addColumn((Column)obj);
  }

  public ColumnList(ObjectDefinition owner){
    this.owner=owner;
  }

  public boolean addColumn(Column col){
    super.add(col);
    owner.addColumn(col);
    return true;
  }

  /**
   * Counts runs of equal row numbers, so the columns must be grouped by row. Rows 0,0,1,1 give 2,
   * but 0,1,0 gives 3.
   */
  public int countRows(){
    int sum=0, last=-1;
    Iterator it=iterator();
    while (it.hasNext()) {
      Column c=(Column)it.next();
      if (c.getRow()!=last) {
        sum++;
      }
      last=c.getRow();
    }
    return sum;
  }

  /**
   * Each column adds at least 1, because getColspan maps 0 to 1.
   */
  public int sumColspansInRow(int row){
    Iterator it=iterator();
    int sum=0;
    while (it.hasNext()) {
      Column c=(Column)it.next();
      if (c.getRow()==row) {
        sum+=c.getColspan();
      }
    }
    return sum;
  }
}
