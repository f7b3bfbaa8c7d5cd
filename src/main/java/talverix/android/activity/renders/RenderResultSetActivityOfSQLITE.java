/*
 * Fills the result-set viewer from the secondary database when the is_sys extra is set, or from
 * the main one otherwise. onCreate picks the source from the extras: a tabname of @CRONTAB takes
 * the CronTableStore result set, any other tabname opens that table, and without a tabname the sql
 * extra runs as a query. The result set then gets the fillmode view index, is pushed on the
 * application object and is shown by loadResultSet. Any failure goes to LogUtils2.showError.
 */
package talverix.android.activity.renders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import talverix.android.crontab.CronTableStore;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.market.R;

import java.sql.SQLException;

public class RenderResultSetActivityOfSQLITE extends RenderResultSetActivity
{

    public static void launch(Activity activity,String sql,String title)
 {
		// Built from an action string rather than a class, and launch never sets tabname, so
		// onCreate always takes the query branch for it.
		Intent myIntent = new Intent("talverix.android.activity.renders.RenderResultSetActivityOfSQLITE");

		myIntent.putExtra("sql",sql);
		myIntent.putExtra("title",title);
		// the SQL editor of the system tables runs against the core database
		myIntent.putExtra("is_sys",activity.getIntent().getBooleanExtra("is_sys",false));
		
		activity.startActivity(myIntent);

		activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

    	String tab=getIntent().getExtras().getString("tabname");
        int fillMode=getIntent().getExtras().getInt("fillmode",0);
        String where=getIntent().getExtras().getString("where");

        String order_by=getIntent().getExtras().getString("order_by");
        DatabaseManager database=getIntent().getBooleanExtra("is_sys",false) ? app.getSecondaryDatabase() : app.getDatabase();
        
		try
		{
			ExtendedResultSet rs;

			if(tab!=null)
			{
				// open from crontab
				if(tab.equals("@CRONTAB"))
				{
					rs=CronTableStore.getResultSet();
					rs.setUseCache(false);
				}
				// open table
				else
				{
					// Without a where extra, the condition 1=1 selects every row.
					rs=database.openTable(tab,where!=null ? where : "1=1", true,order_by);
					rs.setInsertAllowed(false);
				    rs.setUpdateAllowed(false);
				    rs.setDeleteAllowed(false);
				    
				    // View mode 1 is set only for a full table; with a where filter the mode stays
				    // as openTable left it.
				    if(where==null)
				    	rs.setViewMode(1);
				}
				
			}
			else
			{
			    String  sql=getIntent().getExtras().getString("sql");
			    String[] sqlinfo=getIntent().getStringArrayExtra("sqlinfo");

			    rs=database.executeQuery(sql);

			    if(sqlinfo!=null)
				    for(int i=0;i<sqlinfo.length;i++)
				    {
				    	  // Result-set columns are 1-based, so entry i describes column i+1.
				    	  int k=i+1;
				    	  
				    	  // entries are "table.column"
			    		  String[] split = sqlinfo[i].split("\\s*\\.\\s*");
			    		  // Spaces around the dot are allowed, so "orders . id" splits into orders
			    		  // and id; an entry with no dot or with more than one is skipped.
			    		  if(split.length!=2)
			    		   continue;
			    		  
			    		  String metaColumn=rs.getMetaInfo().getColumnName(k);
			    		  String def_table=split[0];
			    		  String def_column=split[1];
			    		  
			    		  // Entries must follow the query's column order; a mismatch aborts the
			    		  // whole screen through the catch below.
			    		  if( !def_column.equalsIgnoreCase(metaColumn))
					    		   throw new SQLException("sqlinfo column '"+def_column+"' out of sequence order cause not match '"+metaColumn+"'");
			    		  
			    		  // bind the result column to its table definition
			    		  rs.getMetaInfo().setTableName(k,def_table);
			    		  rs.getMetaInfo().setColumnInfo(k,database.getColumnInfo(def_table,def_column));
					}

			    rs.setInsertAllowed(false);
			    rs.setUpdateAllowed(false);
			    rs.setDeleteAllowed(false);
			    rs.setViewMode(1);
			}
		    
		    rs.setViewIndex(fillMode);
		    
		    app.pushResultSet(rs);

		    loadResultSet();
		}
		catch (Exception e)
		{
			LogUtils2.showError(this,"onCreate",e,true);
		}
		}

}
