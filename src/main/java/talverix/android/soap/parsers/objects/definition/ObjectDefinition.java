/*
 * Holds a parsed object definition: its columns, tabs, relations and options, each kept in
 * insertion order. It also builds the dialogs that let the user pick a relation or an option for
 * the current result set row. Columns arrive through ColumnList.addColumn, which lets
 * setColumnValues later push looked-up values into their renders. The lists are created in the
 * constructor and returned directly by the getters, so callers share them.
 */
package talverix.android.soap.parsers.objects.definition;

import android.app.AlertDialog;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ObjectDefinition
{
  private ArrayList relations, options, tabs, columns;

  private HashMap values;

  /** sets the values returned for a table on its soft-reference columns */
  public void setColumnValues(String tablename, HashMap list){
    LogUtils2.logDebug(this, "updateSoftReferenceFields", "Exist on table "+tablename+" returns "+list);
    // search soft-references
    Iterator it=getColumns().iterator();
    while (it.hasNext()) {
      Column col=((Column)it.next());
      // Only columns with type code 210 are handled here. All other columns are skipped.
      if (col.getType()==210) {
        String value=col.getValue();
        String ref_tabname=tablename;
        String ref_collist=col.getName();
        // The map keys take the form "table.column". For example, table ORDERS with column CUST
        // gives the key ORDERS.CUST.
        String key=ref_tabname+"."+ref_collist;
        if (list.containsKey(key)) {
          String newvalue=(String)list.get(key);
          // A matching key is not enough. The column's stored value must also equal the table name
          // before its render gets the new text.
          if (ref_tabname.equals(value)) {
            col.updateText(newvalue);
            LogUtils2.logDebug(this, "updateSoftReferenceFields", "Set column "+key+" "+newvalue);
          }
        }
      }
    }
  }

  /** collects the renderers of all columns in one list */
  public ArrayList getRenderers(){
    ArrayList list=new ArrayList();
    Iterator it=getColumns().iterator();
    while (it.hasNext()) {
      Column col=((Column)it.next());
      // Columns without a render are skipped, so this list can be shorter than the column list.
      if (col.getRender()!=null) list.add(col.getRender());
    }
    return list;
  }

  public void addRelation(Tab tab){relations.add(tab); }
  public void addOption(Option opt){options.add(opt); }
  public void addTab(Tab tab){ tabs.add(tab);}
  public void addColumn(Column col){columns.add(col); }
  public ArrayList getRelations(){return relations; }
  public ArrayList getOptions(){return options; }
  public ArrayList getTabs(){ return tabs;}
  public ArrayList getColumns(){return columns; }
  public boolean hasOptions(){return options.size()>0;}

  public ObjectDefinition(){
    relations=new ArrayList();
    options=new ArrayList();
    tabs=new ArrayList();
    columns=new ArrayList();
    values=new HashMap();
  };


  /**
   * Tab implements CharSequence through its title, so the relation list can serve as the dialog
   * items. The tapped position is the index RelationClickListener reads back from getRelations().
   */
  public void showRelationDialog(mainApplication app, RenderResultSetActivity activity, ExtendedResultSet rs){
    // show relation selector
    AlertDialog del=new AlertDialog.Builder(activity)
    .setItems(
      (Tab[])getRelations().toArray(new Tab[getRelations().size()]),
      new RelationClickListener(this, rs, activity)
    )
    .setTitle("Select a relation")
    .show();
  }

  /**
   * Option shows as its name, so the options can serve as the dialog items. The tapped position is
   * the index OptionClickListener reads back from getOptions().
   */
  public void showOptionDialog(mainApplication app, RenderResultSetActivity activity, ExtendedResultSet rs){
    // show options selector
    AlertDialog dlg=new AlertDialog.Builder(activity)
    .setItems(
      (Option[])getOptions().toArray(new Option[getOptions().size()]),
      new OptionClickListener(this, app, activity, rs)
    )
    .setTitle("Select an option")
    .show();
  }

  /**
   * Returns the trimmed text, or null when nothing is left. For example, " AB " gives "AB" and "
   * " gives null. A null argument throws NullPointerException.
   */
  public static final String trimToNull(String txt){
    if (txt.trim().length()>0) {
      return txt.trim();
    }else{
      return null;
    }
  }

  /**
   * Counts the tabs whose row attribute equals the given row. Each tab is parsed through
   * Tab.getRow.
   */
  public int countTabsInRow(int row){
    Iterator it=tabs.iterator();
    int cnt=0;
    while (it.hasNext()) {
      Tab tab=(Tab)it.next();
      if(tab.getRow()==row) cnt++;
    }
    return cnt;
  }
}
