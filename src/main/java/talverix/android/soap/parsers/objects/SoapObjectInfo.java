/*
 * Describes one SOAP object row: code, name, info, server, a set of permission flags, OLAP schema
 * codes and names held as arrays, and logo bytes. load reads all rows of a result set, closes it
 * and returns them sorted by name. copy and clone rebuild an instance through the constructor by
 * joining the arrays back into text.
 */
package talverix.android.soap.parsers.objects;

import talverix.android.font.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

public class SoapObjectInfo implements Comparable {

    private String code;
    private String name;
    private String info;
    private String server;
    private boolean authSelect;
    private boolean authInsert;
    private boolean authDelete;
    private boolean authUpdate;
    private boolean authSoapObj;
    private boolean authSoapSql;
    private boolean authSoapXml;
    private String[] olapSchemaCodes;
    private String[] olapSchemaNames;
    private byte[] logo;


    @Override
    public Object clone(){
        // Does not call Object.clone; it returns the instance built by copy, so no Cloneable
        // contract is involved.
        return copy();
    }

    @Override
    public int compareTo(Object so){
        // Casts to SoapObjectInfo, so other types throw ClassCastException; the order is the
        // case-sensitive String order of names, which is what load sorts by.
        return compareByName((SoapObjectInfo)so);
    }


    public static ArrayList load( ResultSet rs) throws SQLException{

        ArrayList result = new ArrayList();
        if(rs!=null){
            try {
            while (rs.next()) {
                result.add(new SoapObjectInfo(
                        rs.getString("code"),
                        rs.getString("name"),
                        rs.getString("info"),
                        rs.getString("server"),
                        rs.getBoolean("auth_select"),
                        rs.getBoolean("auth_insert"),
                        rs.getBoolean("auth_delete"),
                        rs.getBoolean("auth_update"),
                        rs.getBoolean("auth_soap_obj"),
                        rs.getBoolean("auth_soap_sql"),
                        rs.getBoolean("auth_soap_xml"),
                        rs.getString("olap_schema_codes"),
                        rs.getString("olap_schema_names"),
                        rs.getBytes("logo_img"))
                );
            }
            } finally {
                rs.close();
            }
        }
        // Also sorts when rs is null, returning an empty list.
        Collections.sort(result);
        return result;
    }


    public SoapObjectInfo(
            String code,
            String name,
            String info,
            String server,
            boolean authSelect,
            boolean authInsert,
            boolean authDelete,
            boolean authUpdate,
            boolean authSoapObj,
            boolean authSoapSql,
            boolean authSoapXml,
            String olapSchemaCodes,
            String olapSchemaNames,
            byte[] logo){
        this.code = code;
        this.name = name;
        this.info = info;
        this.server = server;
        this.authSelect = authSelect;
        this.authInsert = authInsert;
        this.authDelete = authDelete;
        this.authUpdate = authUpdate;
        this.authSoapObj = authSoapObj;
        this.authSoapSql = authSoapSql;
        this.authSoapXml = authSoapXml;
        // Null gives an empty array; any other text is split on commas without trimming. So ""
        // becomes a one-element array holding "", and "a, b" keeps the leading space of " b".
        this.olapSchemaCodes = olapSchemaCodes!=null? olapSchemaCodes.split(","):new String[0];
        this.olapSchemaNames = olapSchemaNames!=null? olapSchemaNames.split(","):new String[0];
        this.logo = logo;
    }

    public SoapObjectInfo copy(){
        // Arrays with no entries are passed as null so the constructor rebuilds them empty; others
        // are joined with commas for the constructor to split again. The logo array reference is
        // passed on, so the copy and the original share the same bytes.
        return new SoapObjectInfo(
                code,
                name,
                info,
                server,
                authSelect,
                authInsert,
                authDelete,
                authUpdate,
                authSoapObj,
                authSoapSql,
                authSoapXml,
                olapSchemaCodes.length==0? null:StringUtils.join(olapSchemaCodes,","),
                olapSchemaNames.length==0? null:StringUtils.join(olapSchemaNames,","),
                logo
        );
    }


    public int compareByName(SoapObjectInfo o2){
        return name.compareTo(o2.name);
    }


    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getServer() {
        return server;
    }

    public byte[] getLogo() {
        return logo;
    }

    public boolean isAuthSelect() {
        return authSelect;
    }

    public boolean isAuthInsert() {
        return authInsert;
    }

    public boolean isAuthUpdate() {
        return authUpdate;
    }

    public boolean isAuthDelete() {
        return authDelete;
    }

    public boolean isAuthSoapObj() {
        return authSoapObj;
    }
    
    public  String[] getOlapSchemaCodes(){
        return olapSchemaCodes;
    }

    public String[] getOlapSchemaNames(){
        return olapSchemaNames;
    }

    @Override
    public String toString(){
        return name;
    }


}
