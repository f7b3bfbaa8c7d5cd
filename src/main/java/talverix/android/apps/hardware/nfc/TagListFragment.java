/*
 * Shows the stored NFC tags in a list under a fixed column header, and lets the user narrow the
 * list by a name search or by a classification picked from a dialog. Every query goes through the
 * LoaderManager. onCreateLoader builds a CursorLoader over Constants.TABLE_NFCS for the requested
 * id. onLoadFinished passes the result to deliverCursor, which swaps tag cursors into
 * TagCursorAdapter or turns the classification cursor into a dialog. The search loader and the
 * classification loader share filterClause. The fragment must be hosted by TagWriterActivity,
 * because onCreateView casts the activity to it.
 */
package talverix.android.apps.hardware.nfc;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;

public class TagListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener {

    /**
     * Created in onCreateView. Results from loaders 1 to 3 replace its cursor, and onLoaderReset
     * empties it.
     */
    TagCursorAdapter adapter;
    TagWriterActivity host;
    private SearchView searchView;

    private ListView listView;
    /**
     * Last WHERE clause built in onCreateLoader. Loader 2 resets it on every build, but loader 3
     * overwrites it only when given text, so a classification build without text keeps the
     * previous clause.
     */
    private String filterClause = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu below, which adds the search and classification
        // items, is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        host = (TagWriterActivity) getActivity();
        // The header reuses the row layout of the list items so its columns line up with the rows.
        // It is inflated with a null parent, and addView below supplies its layout params.
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.nfc_tags_adapter_view, null);
        header.setBackgroundColor(Color.DKGRAY);
        TextView col1 = (TextView) header.findViewById(R.id.nfc_adapter_code);
        TextView col2 = (TextView) header.findViewById(R.id.nfc_adapter_desc);

        col1.setText("Tag code");
        col2.setText("Description");
        col2.setTypeface(Typeface.DEFAULT_BOLD);

        listView = new ListView(getActivity());
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 lets the list take whatever height the header leaves.
        ll.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        adapter = new TagCursorAdapter(getActivity(), null);
        listView.setOnItemClickListener(new TagItemClickListener(this));
        listView.setAdapter(adapter);

        // loader ids: 1 all tags, 2 name search, 3 classification filter, 4 classification list
        getLoaderManager().initLoader(1, null, this);
        return ll;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Create the Menu options
        searchView = new SearchView(getActivity());
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);//makes landscape keyboard look like portrait
        searchView.setOnQueryTextListener(this);
        // Items get ids 1 and 2. onOptionsItemSelected only handles id 2, the classification item;
        // the search item works through its action view.
        MenuItem searchItem = menu.add(0, 1, 0, "").setIcon(android.R.drawable.ic_menu_search);
        MenuItem clasifItem = menu.add(0, 2, 0, "CLASIF").setIcon(R.drawable.ic_nfc_filter_clasif);
        clasifItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // COLLAPSE_ACTION_VIEW makes a tap expand the item into the SearchView. The expand and
        // collapse callbacks return true to let that happen.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchItem.setActionView(searchView);
        searchItem.setOnActionExpandListener(this);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                // Loader 4 is created on the first tap. On later taps it is restarted, so the
                // classification query runs again and picks up new classifications instead of
                // reusing the old result.
                Loader<Cursor> loader = getLoaderManager().getLoader(4);
                if (loader == null) {
                    getLoaderManager().initLoader(4, null, this);
                } else {
                    getLoaderManager().restartLoader(4, null, this);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Bundle b = new Bundle();
        b.putString("SEARCH", newText);
        // Runs on every keystroke. Restarting replaces the previous search loader with one built
        // from the current text, so the list follows the field. An emptied field gives an empty
        // string, which loader 2 turns into no filter at all.
        getLoaderManager().restartLoader(2, b, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // False leaves submit to the SearchView's default handling; onQueryTextChange has already
        // filtered the list.
        return false;
    }

    /**
     * Both the expand and collapse callbacks return true, so the search view may open and close.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    private void showClassificationDialog(Cursor adapter) {
        // The array is sized from the cursor's row count. Rewinding to -1 makes moveToNext start
        // at the first row whatever position the cursor was left at, and each row fills the next
        // slot.
        String[] clasifications = new String[adapter.getCount()];
        int i = 0;
        adapter.moveToPosition(-1);
        while (adapter.moveToNext()) {
            clasifications[i++] = adapter.getString(adapter.getColumnIndexOrThrow("clasif_name"));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Clasifications");
        // The listener gets this fragment and the same array, in the order the dialog lists the
        // names.
        builder.setItems(clasifications, new SearchClickListener(this, clasifications));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Loads the tags of one classification; the name is expected in the bundle under SEARCH. If
     * loader 3 does not exist yet, it is first created with null args and then restarted with the
     * bundle, so onCreateLoader ends up building the query from the bundle either way.
     */
    void restartTagLoader(Bundle bundle) {
        if (getLoaderManager().getLoader(3) != null) {
            getLoaderManager().restartLoader(3, bundle, this);
        } else {
            getLoaderManager().initLoader(3, null, this);
            getLoaderManager().restartLoader(3, bundle, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // args is null for loaders 1 and 4 and for the first build in restartTagLoader, which
        // leaves text null.
        String text = null;
        if(args!=null){
            text = args.getString("SEARCH");
        }
        System.err.println("onCreateLoader " + loaderId);
        switch (loaderId) {
            case 1:
                // Unfiltered query over every row, ordered by tag_code. rowid is aliased to _id
                // because CursorAdapter needs an _id column.
                return new CursorLoader(getActivity(), Constants.TABLE_NFCS, new String[]{Constants.columnName(Constants.TABLE_NFCS, "rowid _id"),
                        "tag_code", "tag_name", "clasif_name", "tag_readonly"}, null,
                        null, "tag_code");
            case 2:
                filterClause = null;
                // Example: the text it's gives a tag_state = 'A' AND tag_name GLOB '*it''s*'
                // clause. Single quotes are doubled so the text fits inside the SQL literal, and
                // GLOB matches the text case-sensitively anywhere in the name. Null or empty text
                // drops the whole clause, including the state check.
                if (text != null && text.length() > 0) {
                    filterClause = Constants.columnName(Constants.TABLE_NFCS, "tag_state") + " = 'A'  AND  "
                            + Constants.columnName(Constants.TABLE_NFCS, "tag_name") + " GLOB '*"
                            + text.replace("'", "''") + "*' ";
                }
                return new CursorLoader(getActivity(), Constants.TABLE_NFCS, new String[]{Constants.columnName(Constants.TABLE_NFCS, "rowid _id"),
                        "tag_code", "tag_name", "clasif_name", "tag_readonly"}, filterClause,
                        null, "tag_code");
            case 3:
                // With text, this is an exact clasif_name match. Without text, the clause left by
                // the previous loader build is used unchanged.
                if (text != null && text.length() > 0) {
                    filterClause = Constants.columnName(Constants.TABLE_NFCS, "clasif_name") + " = '"
                            + text.replace("'", "''") + "' ";
                }
                return new CursorLoader(getActivity(), Constants.TABLE_NFCS, new String[]{Constants.columnName(Constants.TABLE_NFCS, "rowid _id"),
                        "tag_code", "tag_name", "clasif_name", "tag_readonly"}, filterClause,
                        null, "tag_code");
            case 4:
                // DISTINCT in the projection gives one row per classification name, and 1=1
                // selects every row. The cursor has no _id column, so it only feeds
                // showClassificationDialog and never the adapter.
                return new CursorLoader(getActivity(), Constants.TABLE_NFCS, new String[]{"DISTINCT clasif_name"}, "1=1", null, null);
            default:
                // An unknown id prints a stack trace and falls through to return null.
                try{
                    throw new Exception("INVALID LOADER ID "+loaderId);
                }catch(Exception e){
                    e.printStackTrace();
                }
        }
        return null;
    }

    /**
     * Routes each result by loader id. Tag lists (ids 1 to 3) replace the adapter's cursor, and
     * the classification list (id 4) opens the picker dialog.
     */
    public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 1:
            case 2:
            case 3:
                System.err.println("onLoadFinished " + cursor.getCount());
                adapter.swapCursor(cursor);
                break;
            case 4:
                showClassificationDialog(cursor);
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        deliverCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Called when a loader's data is about to be released. Dropping the cursor from the
        // adapter keeps the list from reading a closed cursor.
        adapter.swapCursor(null);
    }

    /**
     * Binds each row of the tag query to the same layout the header uses, filling in the code,
     * name and classification.
     */
    static class TagCursorAdapter extends CursorAdapter {

        private LayoutInflater inflater;

        public TagCursorAdapter(Context context, Cursor c) {
            // no flags: the cursor is supplied by a CursorLoader through swapCursor
            super(context, c, 0);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            LinearLayout layout = (LinearLayout) view;
            TextView code = (TextView) layout.findViewById(R.id.nfc_adapter_code);
            TextView desc = ((TextView) layout.findViewById(R.id.nfc_adapter_desc));
            TextView clasification = ((TextView) layout.findViewById(R.id.nfc_adapter_clasification));

            String codeText = cursor.getString(cursor.getColumnIndexOrThrow("tag_code"));
            code.setText(codeText);
            desc.setText(cursor.getString(cursor.getColumnIndexOrThrow("tag_name")));
            clasification.setText(cursor.getString(cursor.getColumnIndexOrThrow("clasif_name")));
            // The row view's tag carries the tag code, so it can be read back from the view
            // itself.
            layout.setTag(codeText);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(R.layout.nfc_tags_adapter_view, null);
        }

    }

}
