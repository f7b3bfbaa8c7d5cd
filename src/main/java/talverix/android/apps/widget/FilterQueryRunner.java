/*
 * Builds and runs the dropdown query for a LookupTextView each time its adapter filters on the
 * typed text. The where clause matches the exact text in the value column, or the upper-cased text
 * anywhere in the value or match column, plus the owner's extra condition. The returned cursor
 * feeds the adapter. Because the adapter's filter calls runQuery off the UI thread, the outcome is
 * reported back by posting ClearErrorRunnable or ShowErrorRunnable to the field.
 */
package talverix.android.apps.widget;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLUtils;

class FilterQueryRunner implements FilterQueryProvider {
    final LookupTextView owner;
    final LookupTextView field;

    FilterQueryRunner(LookupTextView owner,LookupTextView field) {
        this.owner=owner;
        this.field=field;
    }

    public Cursor runQuery(CharSequence constraint) {
        Cursor cr;
        // With no constraint, no query runs and no cursor is returned.
        if (constraint==null) {
            cr=null;
        } else {
            long time = System.currentTimeMillis();
            try {
                // replacing quotes
                String cons=SQLUtils.escape(constraint.toString().toUpperCase());
                StringBuilder buf = new StringBuilder("(");
                // Example: value column CODE, match column NAME and input "ab" build (CODE = 'ab'
                // OR CODE LIKE '%AB%' OR NAME LIKE '%AB%'); when both columns are the same, the
                // LIKE term appears once.
                buf.append(owner.m_colname + " = '" + SQLUtils.escape(constraint.toString()) + "' OR ");
                if (owner.m_colname.equals(owner.m_colmatch)) {
                    buf.append(owner.m_colmatch + " LIKE '%" + cons + "%'");
                } else {
                    buf.append(owner.m_colname + " LIKE '%" + cons + "%'");
                    buf.append(" OR ");
                    buf.append(owner.m_colmatch + " LIKE '%" + cons + "%'");
                }
                buf.append(")");
                String cond="";
                if (owner.m_qrycond!=null)
                    cond=" AND "+owner.m_qrycond;
                // The rowid is aliased to _id because the cursor adapter requires an _id column;
                // the value and match columns follow it.
                cr=owner.getContext().getContentResolver().query(owner.m_tabname,new String[]{"rowid _id", owner.m_colname ,owner.m_colmatch},buf.toString()+cond,null,null);
                long took=System.currentTimeMillis()-time;
                LogUtils.debug(this,"runQuery","Query resolved in "+took+"ms with "+cr.getCount()+" row(s)");
                field.post(new ClearErrorRunnable(this));
            } catch (Exception sqle) {
                cr = null;
                LogUtils.error(this, "runQuery", "Query error", sqle);
                String err=sqle.toString();
                field.post(new ShowErrorRunnable(this,err));
            }
        }
        return cr;
    }

}
