/*
 * Supplies the text placed in the lookup field when a dropdown row is chosen, which is that row's
 * value in the owner's match column.
 */
package talverix.android.apps.widget;

import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

class ColumnStringConverter implements SimpleCursorAdapter.CursorToStringConverter {
    final LookupTextView owner;

    ColumnStringConverter(LookupTextView owner) {
        this.owner=owner;
    }

    public CharSequence convertToString(Cursor cursor) {
        return columnText(cursor);
    }

    public String columnText(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow(owner.m_colmatch));
    }

}
