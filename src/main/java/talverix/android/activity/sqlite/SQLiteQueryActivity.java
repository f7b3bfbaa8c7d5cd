/*
 * Runs one database query off the UI thread and hands the result to a result-set viewer. onCreate
 * reads either a raw SQL string or a table name from the intent extras. The table-name form also
 * carries a condition, an ordering and insert, delete and update flags. If any of those flags is
 * set, onCreate checks the "sqlite" role, then shows a status and calls startProcess. run executes
 * the query and copies the edit flags and view mode onto the result set. onProcessFinished then
 * opens the viewer and closes this screen, or shows the stored error.
 */
package talverix.android.activity.sqlite;

import android.os.Bundle;

import talverix.android.activity.BaseActivity;
import talverix.android.activity.renders.RenderResultSetActivityOfResultSet;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;

public class SQLiteQueryActivity extends BaseActivity {

    private String title;
    private String sql;
    private String viewMode;
    private String tableName;
    private String condition;
    private String orderBy;

    private boolean insert;
    private boolean delete;
    private boolean update;

    private ExtendedResultSet resultSet;
    private mainApplication app;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        app = (mainApplication) getApplicationContext();

		title = getIntent().getExtras().getString("title");
		sql   = getIntent().getExtras().getString("sql"  );

        viewMode = getIntent().getExtras().getString("viewmode");

		// When "sql" is given, the table extras and edit flags are never read, so insert, delete
		// and update stay false and the result cannot be edited.
		if(sql == null){

			tableName = getIntent().getExtras().getString("tabname"  );
			condition = getIntent().getExtras().getString("cond"  );
			orderBy   = getIntent().getExtras().getString("order_by");
			
	        insert     = getIntent().getExtras().getBoolean("insert" );
	        delete     = getIntent().getExtras().getBoolean("delete" );
	        update     = getIntent().getExtras().getBoolean("update" );

            // Editing needs the "sqlite" role, and throwing here stops onCreate before
            // startProcess is reached.
            if(insert || delete || update){
                if(!app.getPolicy().hasRole("sqlite")) throw new SecurityException("Role sqlite required to edit table " + tableName);
            }

			LogUtils2.logDebug(this, "onCreate", "table=" + tableName + " insert=" + insert + " delete=" + delete + " update=" + update);

			getListener().showStatus("Query", "Processing query on table " + tableName);
		}else{

			LogUtils2.logDebug(this, "onCreate", "query=" + sql);

			getListener().showStatus("Query", "Processing " + abbreviate(sql));
		}

        startProcess();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Keeps the first 40 characters and adds " ...": a 50-character query shows 40 characters plus
	 * the suffix, while one of exactly 40 is returned unchanged.
	 */
	private String abbreviate(String s){
		return s.length() > 40 ? s.substring(0, 40) + " ..." : s;
	}

    @Override
    public void run() {

        try{

            if(sql != null){

                resultSet = app.getDatabase().queryFromSql(sql);

            }else if(tableName == null){

                // This branch is reached only when neither extra was supplied; the catch below
                // stores the exception through setError.
                throw new IllegalArgumentException("Neither sql nor tabname specified to start activity");

            }else{

                resultSet = app.getDatabase().queryWhereOrdered(tableName, condition, true, orderBy);
            }

            resultSet.setInsertAllowed(insert);
            resultSet.setUpdateAllowed(update);
            resultSet.setDeleteAllowed(delete);

            // Only the exact string "vertical" switches the view mode; any other value, or none,
            // keeps the result set's default.
            if("vertical".equals(viewMode)){
                resultSet.setViewMode(2);
            }

        }catch(Exception e){
            setError(e);
        }finally{
            // Being in finally, endProcess runs after a failed query as well as a successful one.
            endProcess();
        }
    }

    @Override
    public void onProcessFinished() {

        if(getError() == null){

            if(title == null){
                // The fallback title prefers the table name and otherwise uses the shortened SQL.
                title = tableName != null ? tableName : abbreviate(sql);
            }

            RenderResultSetActivityOfResultSet.launch(this, resultSet, title);
            // finish removes this screen so that Back from the viewer does not return to an empty
            // query screen.
            finish();

        }else{

            LogUtils2.showError(this, "end", getError(), true);
        }
    }
}
