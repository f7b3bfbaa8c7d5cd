/*
 * Describes one engine row by code, engine name, and mirror and blocked flags. loadAll reads every
 * row of a result set, closes it, and returns the entries sorted by code through compareTo.
 */
package talverix.android.soap.parsers.objects;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

public class EngineInfo implements Comparable{

    private String  code;
    private String  engine;
    private boolean mirror;
    private boolean blocked;

    @Override
    public int compareTo(Object so){
       // Casts the argument, so comparing with anything other than an EngineInfo throws
       // ClassCastException; the order is the case-sensitive natural String order of the codes.
       return compareByCode((EngineInfo)so);
    }

    public static ArrayList loadAll(ResultSet rs) throws SQLException{
        ArrayList result = new ArrayList();
        if(rs!=null){
           try{
           while(rs.next()){
               result.add(new EngineInfo(
                          rs.getString("code"),
                          rs.getString("engine"),
                          rs.getBoolean("isMirror"),
                          rs.getBoolean("isBlocked")
              ));
           }
           } finally {
           rs.close();
           }
        }
        // Runs also for a null result set, where it sorts an empty list.
        Collections.sort(result);
        return result;
    }

    public EngineInfo(String code, String engine, boolean isMirror , boolean isBlocked){
        this.code = code;
        this.engine = engine;
        this.mirror = isMirror;
        this.blocked = isBlocked;
    }

    public int compareByCode(EngineInfo o2){
        return code.compareTo(o2.code);
    }


    public String getCode() {
        return code;
    }

    public boolean isMirror() {
        return mirror;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
