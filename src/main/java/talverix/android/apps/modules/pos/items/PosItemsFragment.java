/*
 * Lists point-of-sale items in a searchable list, backed by a CursorLoader over a join of EANs,
 * items, families, taxes and stock, limited to taxes of the configured zone that are valid today.
 * Typing in the action-bar SearchView restarts the loader with a "q" argument, and the finished
 * cursor is swapped into the item adapter. The options menu offers add, CSV import and template
 * export. Add and row edits replace the items_edit_main container with an ItemEditFragment on the
 * back stack. Long-click, the action mode and delete confirmation come back into this fragment
 * through readRow, editItem and confirmDelete, all keyed by list position.
 */
package talverix.android.apps.modules.pos.items;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.log.LogUtils;

import java.util.ArrayList;

public class PosItemsFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks, MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener {

    /**
     * Class name, usable as a fragment tag.
     */
    public static final String TAG = PosItemsFragment.class.getName();

    private int checkedPosition = -1;
    /**
     * Kept here so the long-click listener and the ActionModeCallback, both given this fragment,
     * can reach the current action mode and search view.
     */
    protected ActionMode actionMode;
    protected SearchView searchView;
    ActionMode.Callback actionModeCallback = new ActionModeCallback(this);

    public PosItemsFragment() {

    }

    /**
     * The callbacks are raw-typed, so the result arrives as Object and must be cast to the Cursor
     * that onCreateLoader's CursorLoader produces.
     */
    @Override
    public void onLoadFinished(Loader loader, Object o) {
        showCursor(loader, (Cursor) o);
    }

    public static PosItemsFragment newInstance() {
        return new PosItemsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The adapter starts with no cursor; startLoader fills it once onLoadFinished calls
        // showCursor.
        setListAdapter(new ItemCursorAdapter(getActivity()));
        registerForContextMenu(getListView());
        getListView().setLongClickable(true);
        startLoader(null);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setOnItemLongClickListener(new ItemLongClickListener(this));

    }

    /**
     * Menu ids 10 to 13 are the same literals that onOptionsItemSelected switches on, so changing
     * one means changing both.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        searchView = new SearchView(getActivity());
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchView.setOnQueryTextListener(this);

        // Creates locally handled actionbar menu
        MenuItem searchItem = menu.add(Menu.NONE, 10, 1, "");

        searchItem.setIcon(android.R.drawable.ic_menu_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchItem.setActionView(searchView);
        // Id 10 is not handled in onOptionsItemSelected, so its default false lets the collapsible
        // action view expand.
        searchItem.setOnActionExpandListener(this);

        MenuItem actionNewItem = menu.add(Menu.NONE, 11, 2, "Add");

        actionNewItem.setIcon(R.drawable.sqlbean_add);
        actionNewItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // The import entry is only offered when some activity can answer ACTION_GET_CONTENT for
        // any type, so importCsv's chooser normally has a target.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            MenuItem importItem = menu.add(Menu.NONE, 13, 4, "Import csv");
            importItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }


        ShareCompat.IntentBuilder intents = ShareCompat.IntentBuilder.from(getActivity())
                .setType("text/csv");
        // Likewise, export is only offered when something can receive a text/csv share.
        if (intents.getIntent().resolveActivity(getActivity().getPackageManager()) != null) {
            MenuItem exportItem = menu.add(Menu.NONE, 12, 3, "Export template");
            exportItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 22 is the request code that importCsv passes to startActivityForResult; the picked
            // Uri goes to ItemSync.importCsv.
            case 22: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    ItemSync.importCsv(getActivity(), uri);
                }
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 11:
                openEditor(null);
                return true;
            case 12:
                exportTemplate();
                return true;
            case 13:
                importCsv();
                return true;
            default:
                return false;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Setting the same adapter again makes the list re-bind its rows after the configuration
        // change.
        setListAdapter(getListAdapter());
    }

    /**
     * Uses one loader id, 10001. initLoader would keep an existing loader and ignore new args, so
     * restartLoader is needed for a changed search to reach onCreateLoader.
     */
    void startLoader(Bundle args) {
        if (getLoaderManager().getLoader(10001) == null) {
            getLoaderManager().initLoader(10001, args, this);
        } else {
            getLoaderManager().restartLoader(10001, args, this);
        }
    }

    final CursorAdapter getCursorAdapter() {
        return (CursorAdapter) getListAdapter();
    }

    /**
     * Copies one row into ContentValues by moving the shared adapter cursor to position and then
     * back to its saved position, so the adapter's own cursor position is not disturbed. Keys are
     * the projection names from onCreateLoader, such as codean and price.
     */
    ContentValues readRow(int position) {
        ContentValues extras = new ContentValues();
        Cursor c = getCursorAdapter().getCursor();
        int pos = c.getPosition();
        c.moveToPosition(position);
        DatabaseUtils.cursorRowToContentValues(c, extras);
        c.moveToPosition(pos);
        return extras;
    }

    final void editItem(int position) {
        openEditor(readRow(position));
    }

    /**
     * A null extras opens the editor for a new item. Otherwise it carries the row read by readRow.
     */
    private void openEditor(ContentValues extras) {

        ItemEditFragment fragment = ItemEditFragment.newInstance(extras);
        FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
        transaction.replace(R.id.items_edit_main, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shows the row's codean in the message. The confirm listener receives only the position, so
     * the list must not change before the user answers.
     */
    final void confirmDelete(int position) {

        ContentValues values = readRow(position);
        String _id = values.getAsString("codean");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Esta seguro que desea eliminar el registro [" + _id + "]");
        builder.setPositiveButton("ok", new DeleteItemConfirmListener(this, position));
        builder.setNegativeButton("Cancel", new DialogDismissListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void importCsv() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "SQL/XML"), 22);
        } catch (ActivityNotFoundException ex) {
            LogUtils.showErrorDialog(getActivity(), "Could not resolve activity to handle export intent", ex, false);
        }
    }

    private void exportTemplate() {


        ExportCsvTask task = new ExportCsvTask(this);
        task.execute();

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {


        // Reads the whole items table and dumps it to standard error, then closes it. This happens
        // on every loader creation and does not affect the returned loader.
        Cursor cE = getActivity().getContentResolver().query(Constants.TABLE_POS_ITEMS, null, null, null, null);


        System.err.println("--------------------------");
        DatabaseUtils.dumpCursor(cE);
        if (cE != null) {
            cE.close();
        }


        StringBuilder selection = new StringBuilder(128);
        ArrayList<String> args2 = new ArrayList<String>();


        // The base filter keeps rows whose tax zone equals the configured tax_zone and whose tax
        // start and end dates bracket today. The stored values are millisecond timestamps, hence
        // the division by 1000 before SQLite's unixepoch conversion to local dates.
        selection.append("( ");
        selection.append(Constants.columnName(Constants.TABLE_POS_TAXES_OPERATIONS, "tax_zone") + " =  ? ");
        selection.append(" AND date('now') ");

        selection.append(" BETWEEN date(datetime(" + Constants.columnName(Constants.TABLE_POS_TAXES, "tax_fecini") + " / 1000, 'Unixepoch', 'localtime')) ");
        selection.append(" AND date(datetime(" + Constants.columnName(Constants.TABLE_POS_TAXES, "tax_fecfin") + " / 1000,  'Unixepoch', 'localtime')) ");
        selection.append(" ) ");

        // The first selection argument binds the tax_zone placeholder, so it must be added before
        // any search arguments.
        args2.add(POSConfig.getString("tax_zone"));

        System.err.println("NEW ITEM TAX " + POSConfig.getString("tax_zone"));

        // Filter by the search text, if any.
        if (args != null && args.containsKey("q")) {

            // Case-insensitive contains-match. For example, "ab" becomes %AB%, which is compared
            // against the upper-cased codean, item_code and item_desc, so the same value is bound
            // three times in placeholder order.
            String match = "%" + args.getString("q").toUpperCase() + "%";

            selection.append(" AND ( ");
            selection.append(" \tUPPER( " + Constants.columnName(Constants.TABLE_POS_EANS, "codean") + ") LIKE ? OR ");
            selection.append(" \tUPPER( " + Constants.columnName(Constants.TABLE_POS_EANS, "item_code") + ") LIKE ? OR ");
            selection.append(" \tUPPER( " + Constants.columnName(Constants.TABLE_POS_ITEMS, "item_desc") + ") LIKE ?    ");
            selection.append(" ) ");

            args2.add(match);
            args2.add(match);
            args2.add(match);


        }


        // Adds a GROUP query parameter listing result columns 1 to 10 to the join Uri. The MAX
        // projections then give one codean, price and discount per grouped row.
        Uri uri = Constants.JOIN_EANS_ITEMS_FAMILY_TAXES_STOCK.buildUpon().appendQueryParameter("GROUP", "1,2,3,4,5,6,7,8,9,10").build();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(uri.toString());
        qb.appendWhere(selection.toString());

        // The item_code aliased as _id is the column CursorAdapter requires. Rows are sorted by
        // item_code, and the selection text and arguments must stay in step.
        return new CursorLoader(getActivity(), uri,
                new String[]{
                        Constants.columnName(Constants.TABLE_POS_ITEMS, "item_code") + " _id",
                        Constants.columnName(Constants.TABLE_POS_ITEMS, "item_code"),
                        Constants.columnName(Constants.TABLE_POS_ITEMS, "tax_code"),
                        Constants.columnName(Constants.TABLE_POS_ITEMS, "family_code"),
                        Constants.columnName(Constants.TABLE_POS_ITEMS, "item_desc"),
                        Constants.columnName(Constants.TABLE_POS_ITEMS, "item_webinf"),

                        Constants.columnName(Constants.TABLE_POS_FAMILIES, "family_desc"),
                        Constants.columnName(Constants.TABLE_POS_FAMILIES, "bg_color"),
                        Constants.columnName(Constants.TABLE_POS_FAMILIES, "text_color"),

                        Constants.columnName(Constants.TABLE_POS_TAXES, "tax_imppor"),

                        Constants.columnName(Constants.TABLE_POS_STOCK, "stock"),

                        "MAX(" + Constants.columnName(Constants.TABLE_POS_EANS, "codean") + " ) " + "codean",
                        "MAX(" + Constants.columnName(Constants.TABLE_POS_EANS, "price") + " ) " + "price",
                        "MAX(" + Constants.columnName(Constants.TABLE_POS_EANS, "discount") + ") " + "discount",

                },
                selection.toString(),
                args2.toArray(new String[args2.size()]),
                Constants.columnName(Constants.TABLE_POS_ITEMS, "item_code")
        );


    }

    public void showCursor(Loader loader, Cursor data) {
        // changeCursor also closes the previous cursor, so each restart releases the old result.
        getCursorAdapter().changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor so the adapter holds no reference to data the loader is about to
        // release.
        getCursorAdapter().changeCursor(null);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the text reloads without a "q" argument, which restores the full zone-filtered
        // list. Any other change reloads on every keystroke.
        if (TextUtils.isEmpty(newText)) {
            startLoader(null);
        } else {
            Bundle args = new Bundle();
            args.putString("q", newText);
            startLoader(args);
        }
        return true;
    }

    /**
     * Returning true for both expand and collapse lets the search action view open and close.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return true;
    }
}
