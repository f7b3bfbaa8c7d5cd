/*
 * Wraps one column's attribute map and reads its numeric attributes by parsing their string
 * values. It also carries a current value and the view that renders it, which lets
 * ObjectDefinition push new text into that view.
 */
package talverix.android.soap.parsers.objects.definition;

import android.widget.TextView;

import talverix.android.blobview.TypedView;
import talverix.android.log.LogUtils2;

import java.util.HashMap;

public class Column extends HashMap
{
  private TypedView render;
  private String value;

  public Column(HashMap map){
    super(map);
  }

  public String getName(){
    return (String)get("name");
  }

  public int getRow(){
    // Integer.parseInt throws NumberFormatException when the attribute is missing or not a number.
    // The same holds for type, align and the span getters.
    return Integer.parseInt((String)get("row"));
  }

  public int getType(){
    return Integer.parseInt((String)get("type"));
  }

  public int getAlign(){
    return Integer.parseInt((String)get("align"));
  }

  public int getRowspan(){
    int r=Integer.parseInt((String)get("rowspan"));
    // A rowspan of 0 is treated as 1, so a cell spans at least one row. For example, "0" gives 1
    // and "3" gives 3.
    if (r==0) return 1;
    return r;
  }

  public int getColspan(){
    int r=Integer.parseInt((String)get("colspan"));
    if (r==0) return 1;
    return r;
  }

  public void setValue(String value){this.value=value;}
  public String getValue(){return this.value;}
  public void setRender(TypedView view){  this.render=view;}
  public TypedView getRender(){ return this.render;}
  public void updateText(String txt){
    // Only a render that is a TextView can take text. Any other render, or a null one, is logged
    // as a warning and left unchanged.
    if (render instanceof TextView) {
      ((TextView)render).setText(txt);
      LogUtils2.logDebug(this, "update", "set column "+getName()+"= '"+txt+"'");
    }else{
      LogUtils2.logWarning(this, "update", "unable to set column "+getName()+" with value '"+txt+"' using render " + render);
    }
  }
}
