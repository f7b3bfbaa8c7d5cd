/*
 * A tab or relation from the definition: an attribute map whose title serves as its CharSequence
 * text in dialog item lists. Its content is either a ColumnList or a result set, set from outside.
 */
package talverix.android.soap.parsers.objects.definition;

import talverix.android.jdbc.data.ExtendedResultSet;

import java.util.HashMap;

public class Tab extends HashMap implements CharSequence
{
  private ColumnList columns;
  private ExtendedResultSet resultSet;

  public Tab(HashMap map){
    super(map);
  }

  public String toString(){return (String)get("title");}

  public char charAt(int position) {
    return toString().charAt(position);
  }

  public int length() {
    return toString().length();
  }

  public CharSequence subSequence(int start, int end) {
    return toString().subSequence(start, end);
  }

  public String getTitle(){
    return (String)get("title");
  }

  public int getRow(){
    return Integer.parseInt((String)get("row"));
  }

  public int getColspan(){
    // A colspan of 0 is treated as 1, matching Column.getColspan.
    int r=Integer.parseInt((String)get("colspan"));
    if (r==0) return 1;
    return r;
  }

  /**
   * Columns take priority: the result is 1 for columns, 2 for a result set and 0 for neither. For
   * example, a tab with both set gives 1.
   */
  public int getContentType(){
    if (columns!=null) {
      return 1;
    }else if (resultSet!=null) {
      return 2;
    }else{
      return 0;
    }
  }

  public void setColumns(ColumnList collist){
    this.columns=collist;
  }


  public ColumnList getColumns(){
    return this.columns;
  }

  public void setResultSet(ExtendedResultSet rs){
    this.resultSet=rs;
  }

  public ExtendedResultSet getResultSet(){
    return this.resultSet;
  }

}
