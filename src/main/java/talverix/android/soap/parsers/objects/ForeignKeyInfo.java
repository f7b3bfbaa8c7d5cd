/*
 * Holds one foreign key: the referencing table and columns, the referenced table and columns, and
 * both key names. It can be read from the current row of a Cursor. It can also be turned into an
 * SQL EXISTS subquery that keeps referencing rows whose key matches one of a set of referenced
 * rowids.
 */
package talverix.android.soap.parsers.objects;

import android.database.Cursor;

import java.util.ArrayList;

public class ForeignKeyInfo  {

    private String fkName;
    private String fkTable;
    private String fkCols;
    private String pkName;
    private String pkTable;
    private String pkCols;

    public ForeignKeyInfo(Cursor cursor){
        // Reads the cursor's current row only; getColumnIndexOrThrow throws
        // IllegalArgumentException if any of the six columns is missing.
        this(cursor.getString(cursor.getColumnIndexOrThrow("fk_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("fk_table")),
                cursor.getString(cursor.getColumnIndexOrThrow("fk_cols")),
                cursor.getString(cursor.getColumnIndexOrThrow("pk_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("pk_table")),
                cursor.getString(cursor.getColumnIndexOrThrow("pk_cols")));


    }

    public ForeignKeyInfo(String fkName, String fkTable, String fkCols, String pkName, String pkTable, String pkCols) {
        this.fkName = fkName;
        this.fkTable = fkTable;
        this.fkCols = fkCols;

        this.pkName = pkName;
        this.pkTable = pkTable;
        this.pkCols = pkCols;
    }

    @Override
    public String toString(){
        return "\n"+"ForeignKey { fk_name:  " + fkName + " fk_table: " + fkTable + " fk_cols:  " + fkCols + " pk_name:  " + pkName + " pk_table: " + pkTable + " pk_cols:  " + pkCols + " }\n";
    }

    public String getFkName() {
        return fkName;
    }

    public String getFkTable() {
        return fkTable;
    }

    public String getFkCols() {
        return fkCols;
    }

    public String getPkTable() {
        return pkTable;
    }

    public String getPkName() {
        return pkName;
    }
    public String getPkCols() {
        return pkCols;
    }

    // SQL EXISTS clause joining the foreign key to the referenced rows with the given rowids.
    public String toExistsClause(ArrayList selectedPks){
        StringBuilder subQuery = new StringBuilder();

        subQuery.append( " EXISTS( \n");
        subQuery.append( " \t\tSELECT * FROM "+pkTable+"\n");
        subQuery.append( "  \t WHERE ");
        // Column lists are comma-separated and paired by position, so pkCols needs at least as
        // many entries as fkCols or indexing pkcols fails.
        String[] fkcols = fkCols.split(",");
        String[] pkcols = pkCols.split(",");
        for(int i=0;i<fkcols.length;i++){
            if(i>0)
                subQuery.append("\n AND ");
            subQuery.append(fkTable).append('.').append(fkcols[i].trim()).append('=').append(pkTable).append('.').append(pkcols[i].trim());
        }

        // ArrayList.toString gives "[3, 7]", which becomes "(3, 7)". With fkTable T, pkTable P,
        // fkCols "a, b" and pkCols "x,y" the clause reads EXISTS( SELECT * FROM P WHERE T.a=P.x
        // AND T.b=P.y AND P.rowid IN (3, 7) ). An empty list gives "IN ()".
        subQuery.append("\n AND ").append(pkTable).append('.').append("rowid").append(" IN  ").append(selectedPks.toString().replace("[", "(").replace("]", ")"));
        subQuery.append(" ) ");
        return subQuery.toString();
    }

}
