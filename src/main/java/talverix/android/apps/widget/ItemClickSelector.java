/*
 * Handles a tap on a dropdown row of a LookupTextView: it hides the soft keyboard and passes the
 * row's value-column text to the owner's valueSelected.
 */
package talverix.android.apps.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

class ItemClickSelector implements AdapterView.OnItemClickListener {
    final LookupTextView owner;
    final Context context;

    ItemClickSelector(LookupTextView owner, Context context) {
        this.owner=owner;
        this.context=context;
    }

    public void onItemClick(AdapterView pAdapter, View pView, int pPosition, long pId) {
        Cursor item=(Cursor)pAdapter.getItemAtPosition(pPosition);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.getApplicationWindowToken(), 0);
        // The owner receives the value column, not the match column shown in the list.
        owner.valueSelected(item.getString(item.getColumnIndexOrThrow(owner.m_colname)));
    }

}
