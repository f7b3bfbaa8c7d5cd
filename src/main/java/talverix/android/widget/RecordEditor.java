/*
 * Edits one table row through a dialog form: subclasses register FormFields with addField, supply
 * isValid and the after-insert, update and delete hooks, and set rowId, where 0 means a row not
 * yet stored. save either inserts or updates, binding every field value as CHAR and the row id as
 * INTEGER, then calls the matching hook. showEditDialog builds the form from the fields, wires OK
 * to SaveClickListener and Cancel to CancelClickListener, enables OK from isValid and attaches a
 * ValidationTextWatcher to each EditText.
 */
package talverix.android.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import talverix.android.font.StringUtils;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.market.R;
import talverix.android.util.form.FormField;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class RecordEditor {
    protected String tableName;
    protected String entityName;
    /**
     * The order of this list fixes the column order in the generated SQL and the order of the
     * form.
     */
    protected ArrayList fields = new ArrayList();
    /**
     * Column name to field; a repeated column name keeps the later field here while both stay in
     * the list.
     */
    protected HashMap fieldsByColumn = new HashMap();
    protected int rowId;

    public int getRowId() {
        return rowId;
    }

    public void insert(DatabaseManager database) {
        int[] types = new int[fields.size()];
        Object[] values = new Object[fields.size()];
        StringBuilder query = new StringBuilder();
        // For fields a and b this builds INSERT INTO t (a,b) VALUES (?,?); table and column names
        // go into the SQL text, values only as parameters.
        query.append("INSERT INTO ").append(tableName).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                query.append(",");
            }
            query.append(((FormField) fields.get(i)).getColumnName());
            values[i] = ((FormField) fields.get(i)).getValue();
            types[i] = Types.CHAR;
        }
        query.append(") VALUES (");
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                query.append(",");
            }
            query.append("?");
        }
        query.append(")");
        database.execWithParams(query.toString(), types, values);
        // insert itself leaves rowId unchanged.
        afterInsert(database);
    }

    protected abstract boolean afterInsert(DatabaseManager database);

    protected abstract boolean afterUpdate(DatabaseManager database);

    protected abstract boolean afterDelete(DatabaseManager database);

    public void delete(DatabaseManager database) {
        database.execWithParams("DELETE FROM " + tableName + " WHERE rowid = ?", new int[]{Types.INTEGER}, new Object[]{rowId});
        afterDelete(database);
    }

    public void save(DatabaseManager database) {
        if (rowId == 0) {
            insert(database);
        } else {
            // The arrays get one extra slot at index size for the row id in the WHERE clause, e.g.
            // UPDATE t SET a = ?,b = ? WHERE rowid = ? with rowId bound last.
            int size = fields.size();
            int[] types = new int[size + 1];
            Object[] values = new Object[size + 1];
            StringBuilder query = new StringBuilder();
            query.append("UPDATE ").append(tableName).append(" SET ");
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    query.append(",");
                }
                query.append(((FormField) fields.get(i)).getColumnName());
                query.append(" = ?");
                values[i] = ((FormField) fields.get(i)).getValue();
                types[i] = Types.CHAR;
            }
            query.append(" WHERE rowid = ?");
            types[size] = Types.INTEGER;
            values[size] = rowId;
            database.execWithParams(query.toString(), types, values);
            afterUpdate(database);
        }
    }

    public AlertDialog showEditDialog(Activity activity, DatabaseManager database, CursorAdapter adapter, boolean showAdvancedSettings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(rowId != 0 ? "Edit " + entityName : "New " + entityName);
        // Back presses and outside touches do not close the dialog; only its buttons do.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.action_ok, new SaveClickListener(this, database, adapter, activity));
        builder.setNegativeButton(R.string.action_cancel, new CancelClickListener(this));
        if (showAdvancedSettings) {
            // Added only on request, and with no listener.
            builder.setNeutralButton(R.string.action_adv_seetings_show, null);
        }
        ScrollView panel = new ScrollView(activity);
        panel.setPadding(10, 10, 10, 10);
        panel.addView(createFieldLayout(activity, fields));
        builder.setView(panel);
        final AlertDialog dialog = builder.show();
        // getButton returns the button only once the dialog is shown, so the initial enabled state
        // is set after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isValid());

        // Only EditText edit views get a watcher; other edit views get none.
        for (FormField f : (ArrayList<FormField>) fields) {
            if (f.getEditView() instanceof EditText) {
                ((EditText) f.getEditView()).addTextChangedListener(new ValidationTextWatcher(this, dialog));
            }
        }
        return dialog;
    }

    protected abstract boolean isValid();

    protected void addField(FormField field) {
        fields.add(field);
        fieldsByColumn.put(field.getColumnName(), field);
    }

    // Lays out the editor's own fields; the list argument is not consulted.
    protected LinearLayout createFieldLayout(Activity activity, ArrayList fields) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Each field adds its label and then its edit view, stacked vertically.
        for (FormField f : (ArrayList<FormField>) this.fields) {
            layout.addView(f.createLabel(activity));
            layout.addView(f.getEditView());
        }
        return layout;
    }

    protected final static boolean isValidName(String s) {
        return StringUtils.nullIfBlank(s) != null;
    }
}
