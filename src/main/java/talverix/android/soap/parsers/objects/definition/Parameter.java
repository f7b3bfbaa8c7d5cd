/*
 * A parameter of an option, read from its attribute map. It implements Described so a lookup can
 * be opened for it. Label, title and unit map to the referenced table name, column name and
 * condition, and each is trimmed to null when blank.
 */
package talverix.android.soap.parsers.objects.definition;

import talverix.android.font.StringUtils;
import talverix.android.jdbc.data.Described;

import java.util.HashMap;

public class Parameter extends HashMap implements Described
{
  public Parameter(HashMap map){
    super(map);
  }
  /** returns true if this parameter has a table associated */
  public boolean hasReference(){
    // A blank or whitespace-only ref_tabname counts as no reference, so Option adds no lookup icon
    // for the parameter.
    return getLabel()!=null; 
  }
  
  /** implements Described */
  public String getLabel(){ return ObjectDefinition.trimToNull((String)get("ref_tabname")); }
  /** implements Described */
  public String getTitle(){ return ObjectDefinition.trimToNull((String)get("ref_colname")); }
  /** implements Described */
  public String getUnit(){ return ObjectDefinition.trimToNull((String)get("ref_sqlcond")); }
  /** implements Described */
  public String getName(){ return getName2(); }
  
  /**
   * The name is passed through StringUtils.stripBreakTags before it is shown as the field title.
   */
  public String getName2(){ return StringUtils.stripBreakTags((String)get("name")); }
  public int getType(){return Integer.parseInt((String)get("type"));}
  /**
   * These flags are true only for the exact string "true". Unlike Option.isReload, a missing key
   * throws NullPointerException here.
   */
  public boolean isInput(){return ((String)get("is_input")).equals("true");}
  public boolean isNullable(){return ((String)get("is_null")).equals("true");}
  public boolean isUpshift(){return ((String)get("is_upshift")).equals("true");}

}
