/*
 * Background task that reloads one table's sync information into its row holder. It first shows a
 * refreshing message, then reads the sync catalog and the local database off the UI thread, and
 * finally reports the outcome on the row and runs the completion callback. doInBackground returns
 * null on success or the exception to report. The holder's semaphore keeps the reads from running
 * while another task holds the permit.
 */
package talverix.android.activity.soap;

import android.content.ContentValues;
import android.os.AsyncTask;

import talverix.android.log.LogUtils2;
import talverix.android.font.StringUtils;

class TableRefreshTask extends AsyncTask<Void, Void, Exception> {

    final SOAPAPPGetSyncTables.TableSyncItem holder;
    final Runnable onDone;

    TableRefreshTask(SOAPAPPGetSyncTables.TableSyncItem holder, Runnable onDone) {
        this.holder = holder;
        this.onDone = onDone;
    }

    @Override
    protected void onPreExecute() {
        // indicate we are running
        holder.statusText.setText( "Refresh table information ..." );
    }

    @Override
    protected void onPostExecute(Exception e) {
        showResult( e );
    }

    /**
     * Called from onPostExecute on the UI thread. onDone runs on both the error and the success
     * path, so the callback fires whether or not the refresh failed.
     */
    protected void showResult( Exception e ) {

        if ( e != null ) {
            LogUtils2.log( "E", this, "onPostExecute", "Error processing table doTableRefresh " + holder.tableName, e );
            // Falls back to toString when the exception has no message, so the status never shows
            // the text null.
            holder.statusText.setText( e.getMessage() != null ? e.getMessage() : e.toString() );
        } else {
            holder.statusText.setText( "Ok." );
            // The view is redrawn only after a success; a failed refresh keeps the values shown
            // before.
            holder.refreshView();
        }

        // notify completion
        onDone.run();

    }

    @Override
    protected Exception doInBackground(Void... params) {

        // The flag guards the release: if acquire is interrupted, finally must not release a
        // permit that was never taken.
        boolean acquired = false;
        try {

            holder.semaphore.acquire();
            acquired = true;

            // load table sync information from database
            ContentValues values = holder.tables.syncHelper.getSyncCatalog().getTableInfo( holder.tableName );


            // check table in local db exists
            holder.exists = holder.tables.syncHelper.tableExists( holder.tableName );
            holder.localName = StringUtils.nullIfBlank( holder.tables.syncHelper.getLocalTableName( holder.tableName ) );

            // copy local values into holder
            holder.localDbms = StringUtils.nullIfBlank( values.getAsString( "local_dbms" ) );
            holder.localColumnPk = StringUtils.nullIfBlank( values.getAsString( "local_column_pk" ) );
            holder.syncError = StringUtils.nullIfBlank( values.getAsString( "sync_error" ) );

            // count table rows if table exists in local db
            holder.rowCount = holder.exists ? holder.tables.syncHelper.getRowCount( holder.tableName ) : 0;
            holder.syncDate = values.getAsLong( "sync_date" );

            return null;

        } catch ( Exception e ) {
            LogUtils2.log( "E", this, "doTableRefresh", "Unable to doTableRefresh information for table " + holder.tableName, e );
            // The exception is returned, not thrown, so it reaches onPostExecute as its argument.
            return e;
        } finally {
            if ( acquired ) {
                holder.semaphore.release();
            }
        }

    }

}
