/*
 * Holds a table's name, primary key columns, and enabled, visible and editable flags. It also
 * keeps growing lists of column rules and foreign keys, filled through addColumn and
 * addForeignKey.
 */
package talverix.android.soap.parsers.objects;

import java.util.ArrayList;
import java.util.Arrays;

public class TableInfo {

    private String      tableName;
    private String[]    primaryKey;
    private ArrayList   columns = new ArrayList();
    private ArrayList   foreignKeys = new ArrayList();
    private boolean enabled;
    private boolean visible;
    private boolean editable;

    public TableInfo(String tableName, String primaryKey, boolean enabled, boolean visible, boolean editable) {
        this.tableName = tableName;
        // Null or blank text leaves primaryKey null. Otherwise it is split on commas without
        // trimming, so "id, ver" gives "id" and " ver".
        this.primaryKey = primaryKey!=null && primaryKey.trim().length()>0? primaryKey.split(",") : null;
        this.enabled = enabled;
        this.visible = visible;
        this.editable = editable;
    }

    @Override
    public String toString(){
        // Prints the foreign keys through ForeignKeyInfo.toString, whose text starts and ends with
        // a newline.
        return "TableInfo { tabname: " + tableName + " pk: " + (primaryKey!=null?Arrays.asList(primaryKey):"") + " fkeys: " + foreignKeys + "}";
    }

    public String getTableName() {
        return tableName;
    }

    public String[] getPrimaryKey() {
        return primaryKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEditable() {
        return editable;
    }

    public ArrayList getColumns() {
        // Returns the live list, so changes made by the caller show up in this table.
        return columns;
    }

    public ArrayList getForeignKeys() {
        return foreignKeys;
    }

    public void addColumn(DbCheckRule rule){
        columns.add(rule);
    }


    public void addForeignKey(ForeignKeyInfo fkey){
        foreignKeys.add(fkey);
    }
}
