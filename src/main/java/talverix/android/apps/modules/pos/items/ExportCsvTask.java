/*
 * Exports the fragment's items to a CSV file off the UI thread, then offers that file to other
 * apps. doInBackground hands the fragment's current adapter cursor to ItemSync.exportTemplate.
 * onPostExecute, back on the UI thread, wraps the returned file in a text/csv share intent started
 * for a result.
 */
package talverix.android.apps.modules.pos.items;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.ShareCompat;

import talverix.android.apps.log.LogUtils;

import java.io.File;

class ExportCsvTask extends AsyncTask<Void, Void, File>
{
    final PosItemsFragment fragment;

    ExportCsvTask(PosItemsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    protected File doInBackground(Void... params)
    {
        return exportCsv(params);
    }

    protected File exportCsv(Void... params)
    {        
        // The cursor is read on the background thread, so it must stay open until the export
        // returns.
        return ItemSync.exportTemplate(fragment.getActivity(), fragment.getCursorAdapter().getCursor());
    }
    
    @Override
    protected void onPostExecute(File file)
    {
        sendExportIntent(file);
    }

    protected void sendExportIntent(File file)
    {
        super.onPostExecute(file);
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(fragment.getActivity());
        builder.setType("text/csv");
        builder.setStream(Uri.fromFile(file));
        try
        {
            fragment.startActivityForResult(builder.getIntent(),23);
        }
        catch (ActivityNotFoundException e)
        {
            // If no installed app accepts the stream, an error dialog is shown instead of a crash.
            LogUtils.showErrorDialog( fragment.getActivity(),
                    "Could not resolve activity to handle export intent",e, false);
        }
    }
}
