/*
 * List entry for an OLAP drill. Opening it turns one row of its result set into drill paths, one
 * per hierarchy of its OLAP members, and starts SOAPOlapDrillActivity with them. drillPaths walks
 * the member columns hierarchy by hierarchy. findNonEmptyValue fills blank cells from earlier rows
 * and restores the cursor position.
 */
package talverix.android.soap.parsers.objects;

import android.app.Activity;

import talverix.android.activity.soap.SOAPOlapActivity;
import talverix.android.activity.soap.SOAPOlapDrillActivity;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.olap.Member;
import talverix.android.olap.OlapNode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OlapDrillItem implements ClickableItem
{

    protected boolean visited;
    private String code;
    private String name;
    private String info;
    private String[] fields;
    private ExtendedResultSet cursor;
    private ArrayList olapMembers;

    public OlapDrillItem(String code, String name, String info, String field, ExtendedResultSet cursor, ArrayList olapMembers)
    {
        this.code = code;
        this.name = name;
        this.info = info;
        this.fields = new String[]{field};
        this.cursor = cursor;
        this.olapMembers = olapMembers;
    }


    @Override
    public ClickableItem resolveWith(ExtendedResultSet results, int row)
    {
        return null;
    }

    @Override
    public  void open(Activity activity, String cachePath)
    {
        // Opening without a row drills from row 0.
        openAt(activity,  cachePath, 0);
    }

    @Override
    public void openAt(Activity activity, String cachePath, int rowIndex)
    {
        try
        {
            // The application context is cast to mainApplication. An SQLException while building
            // the paths is shown as an error instead of starting the activity.
            SOAPOlapDrillActivity.start((mainApplication) activity.getApplicationContext(), code, name, info, fields,drillPaths(rowIndex));
        }
        catch (SQLException e)
        {
            LogUtils2.showError(activity,  "Error starting SOAPOlapDrillActivity", e);
        }

    }
    @Override
    public void markVisited()
    {
        visited = true;
    }

    @Override
    public boolean isVisited()
    {
        return visited;
    }

    @Override
    public char charAt(int index) {
        return 0;
    }

    @Override
    public int length() {
        return 0;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return null;
    }


    // Builds one "hierarchy.[member]..." path per hierarchy from the values of the given row.
    public String[] drillPaths(int row) throws SQLException
    {
        // Moves the shared cursor to the requested row; every column read below is relative to it.
        cursor.absolute(row);
        int level = 0;
        HashMap resultAsMap = new HashMap();
        ArrayList hierarchies = new ArrayList();
        for(OlapNode o: (ArrayList<OlapNode>)olapMembers){
            Member m =  (Member) o;
            if(!hierarchies.contains(m.getHierarchy())){
                hierarchies.add(m.getHierarchy());
            }
        }
        String value;
        int j=0;
        // Treated as a map from hierarchy name to Integer member count. The columns each hierarchy
        // receives depend on this map's iteration order, since level grows by each count in turn.
        Map moved = SOAPOlapActivity.countMembersByHierarchy(olapMembers);
        for(Map.Entry e :(Set<Map.Entry>)moved.entrySet()){
            String s = (String) e.getKey();
            if(!resultAsMap.containsKey(s))
                resultAsMap.put(s,"");
            int withHierarchy = (Integer) e.getValue();
            // For a hierarchy with n members at offset level, i = 1..n reads columns level+n down
            // to level+1 and prepends each, so the text ends up in column order. Example: counts
            // H1=2 then H2=1 give H1.[c1].[c2] and H2.[c3], where cK is the value of column K.
            for(int i=1;i<=withHierarchy;i++){
                value = findNonEmptyValue(level + 1+ withHierarchy -i);
                resultAsMap.put(s,".["+value+"]"+resultAsMap.get(s));
            }
            level+=withHierarchy;
        }
        // Array order follows HashMap iteration, not member or column order.
        String[] resultAsList = new String[resultAsMap.size()];
        for(Map.Entry entry : (Set<Map.Entry>)resultAsMap.entrySet()){
            resultAsList[j] = (String) entry.getKey()+(String)entry.getValue();
            j++;
        }
        return resultAsList;
    }

    // Value of the column in the current row or, if empty, in the nearest earlier row; null if none.
    private String findNonEmptyValue(int columnIndex) throws SQLException
    {
        // Remembers the row so the cursor is put back both when a value is found above and when
        // the search runs past the first row.
        int cursorPos = cursor.getRow();
        String  value = cursor.getString(columnIndex);
        if(value==null || value.length()<=0){
            do {
                if(!cursor.previous()){
                    cursor.absolute(cursorPos);
                    return null;
                }
                value = cursor.getString(columnIndex);
            } while(value==null || value.length()<=0);
            cursor.absolute(cursorPos);
        }
        return value;
    }
}
