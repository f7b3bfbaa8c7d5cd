/*
 * Builds and saves the edit form for one row of core_connections. The constructor registers the
 * form fields and, when given a cursor, fills them from that row. createFieldLayout then splits
 * the fields into a basic section and a collapsible advanced section, and showDialog hides the
 * advanced section and wires the neutral button to toggle it. isValid gates saving, while
 * setAsDefault and afterDelete act on the stored row through the DatabaseManager.
 */
package talverix.android.activity.connections;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;

import talverix.android.font.ListViewUtils;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.mainApplication;
import talverix.android.util.form.CheckBoxField;
import talverix.android.util.form.FormField;
import talverix.android.util.form.NumberField;
import talverix.android.util.form.PasswordField;
import talverix.android.util.form.SpinnerField;
import talverix.android.util.form.TextField;
import talverix.android.widget.RecordEditor;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectionEditor extends RecordEditor {

    private String connectionId;
    protected String subtitle;
    /**
     * Column names whose fields createFieldLayout places in the advanced section; every other
     * field goes in the always-visible section.
     */
    private List advancedKeys = Arrays.asList(new String[]{"connection_req_password", "connection_server_port", "connection_server_protocol"
            , "connection_timeout", "cache_size", "connection_chat_port", "enable_debug", "connection_encrypted"}); 
    /**
     * View id of the advanced section, assigned in createFieldLayout and read by showDialog, so
     * the layout must have been built before that lookup.
     */
    private int layoutId;

    /**
     * A null cursor means a new connection: fields keep their defaults, no subtitle or row id is
     * set, and the encryption checkbox stays enabled.
     */
    public ConnectionEditor(Context cx, Cursor rs) {
        tableName = "core_connections";
        entityName = "connections";
    	mainApplication app = (mainApplication)cx.getApplicationContext();
        addField(new TextField(cx, "connection_id", "Identification"));               
        addField(new TextField(cx, "connection_user_name", "User"));
        addField(new PasswordField(cx, "connection_user_password", "Password", true));
        addField(new CheckBoxField(cx, "connection_req_password", "Password required"));
        addField(new TextField(cx, "connection_server_host", "Host"));
        // The default port 80 matches the unchecked protocol box, which stores "http"; checking
        // the box stores "https".
        NumberField portField = new NumberField(cx, "connection_server_port", "Port", 80);
        CheckBoxField ckField = new CheckBoxField(cx, "connection_server_protocol"
        		, "Secure connection", "http", "https");
        ckField.setOnCheckedChangeListener(new ProtocolCheckListener(this, portField));
        addField(ckField);
        // Encryption can only be chosen for new connections
        ckField = new CheckBoxField(cx, "connection_encrypted", "Encrypted");
        // Enabled only when no cursor is given, so an existing connection's encryption setting
        // cannot be changed from this form.
        ckField.setEnabled(rs == null);
        addField(ckField);
        addField(portField);
        addField(new SpinnerField(cx, "connection_timeout", "Timeout", new String[]{"30", "60", "90", "120", "300"}));
        addField(new SpinnerField(cx, "cache_size", "Cache Size", new String[]{"500", "1000"}));
        // The chat port field exists only when the application policy is present and grants the
        // "usertalk" role; otherwise that column is neither shown nor loaded from the cursor.
        if (app.getPolicy() != null && (app.getPolicy().hasRole("usertalk"))) {
            addField(new NumberField(cx, "connection_chat_port", "Chat Port", 7766));
        }
        addField(new SpinnerField(cx, "enable_debug", "Debug", new SpinnerField.Option[]{
                new SpinnerField.IntegerOption("None", 0),
                new SpinnerField.IntegerOption("Print", 1),
                new SpinnerField.IntegerOption("Store", 2)}));
        if (rs != null) {
            subtitle = rs.getString(rs.getColumnIndexOrThrow("connection_user_name"))
                    + "@" + rs.getString(rs.getColumnIndexOrThrow("connection_server_protocol"))
                    + "://" + rs.getString(rs.getColumnIndexOrThrow("connection_server_host"))
                    + ":" + rs.getString(rs.getColumnIndexOrThrow("connection_server_port"));
            this.connectionId = rs.getString(rs.getColumnIndexOrThrow("connection_id"));
            this.rowId = rs.getInt(rs.getColumnIndexOrThrow("_id"));
            // TODO: make generic
            for (FormField ff : (ArrayList<FormField>) this.fields) {
                // Password columns are stored encrypted, so they are decrypted before going into
                // the form; every other field takes the column's text as is.
                if (ff instanceof PasswordField) {
                    ff.setValue(PasswordField.decryptPassword(rs.getString(rs.getColumnIndexOrThrow(ff.getColumnName()))));
                } else {
                    ff.setValue(rs.getString(rs.getColumnIndexOrThrow(ff.getColumnName())));
                }
            }
        }
    }

    public ConnectionEditor(Context cx) {
        this(cx, null);
    }

    @Override
    protected boolean isValid() {
        boolean result = isValidName(((FormField)fieldsByColumn.get("connection_user_name")).getValue());

        if (result) {
            result = false;
            try {
                String protocol = ((FormField)fieldsByColumn.get("connection_server_protocol")).getValue();
                String host =  ((FormField)fieldsByColumn.get("connection_server_host")).getValue();
                String port =  ((FormField)fieldsByColumn.get("connection_server_port")).getValue();

                if (isValidName(protocol) &&
                isValidName(host) &&
                isValidName(port)) {
                    // The URL is built only to validate: an unknown protocol throws
                    // MalformedURLException and a port such as "8o" throws NumberFormatException,
                    // and both are caught below so the result stays false.
                    new URL(protocol, host, Integer.parseInt(port), "");
                    result = true;
                }
            } catch (Exception ex) {
                // a malformed address invalidates the record
                ex.printStackTrace();
            }
        }
        return result;
    }
    public AlertDialog showDialog(Activity activity, DatabaseManager database,
            CursorAdapter adapterToUpdate) {
        AlertDialog result = super.showEditDialog(activity, database, adapterToUpdate, true);
        LinearLayout li = (LinearLayout)result.findViewById(this.layoutId);
        // The advanced section starts collapsed each time the dialog opens, so the first toggle
        // click shows it.
        li.setVisibility(View.GONE);
        Button btn = result.getButton(AlertDialog.BUTTON_NEUTRAL);
        // Setting the listener on the Button itself replaces the dialog's own button handling,
        // which would otherwise dismiss the dialog on a toggle click.
        btn.setOnClickListener(new AdvancedToggleListener(this, li, btn));
        return result;
    }

    @Override
    protected LinearLayout createFieldLayout(Activity activity, ArrayList tabLabels) {
        
        LinearLayout layoutHolder = new LinearLayout(activity);
        layoutHolder.setOrientation(LinearLayout.VERTICAL);
        LinearLayout advHolder = new LinearLayout(activity);
        advHolder.setOrientation(LinearLayout.VERTICAL);
        this.layoutId = ListViewUtils.generateViewId();
        advHolder.setId(layoutId);
        for (FormField field : (ArrayList<FormField>) this.fields) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 10-pixel top margin is applied to labels only; edit views are added with default
            // layout params.
            lp.topMargin = 10;
            if (advancedKeys.contains(field.getColumnName())){
                advHolder.addView(field.createLabel(activity), lp);
                advHolder.addView(field.getEditView());
            } else {
                layoutHolder.addView(field.createLabel(activity), lp);
                layoutHolder.addView(field.getEditView());
            }
        }
        // The advanced section is appended last, so it always sits below every basic field.
        layoutHolder.addView(advHolder);
        return layoutHolder;
    }

    public void setAsDefault(DatabaseManager database) {
        // Clearing the flag on every row first and then setting it on this row leaves this row as
        // the only default.
        database.execSql("UPDATE core_connections SET connection_is_default = 0");
        database.execSql("UPDATE core_connections SET connection_is_default = 1 WHERE rowid = " + this.rowId);
    }

    @Override
    protected boolean afterDelete(DatabaseManager database) {
        database.execWithParams("DELETE FROM core_connections_policy WHERE connection_id = ?",
        		new int[] {1}, new String[]{this.connectionId});
        // The file is named by computeHash of the form's user name and host, the same value
        // ConnectionInfo.getHash gives for that connection; the deletion's result is this method's
        // result.
        return DatabaseManager.deleteDatabaseFile(
                ConnectionInfo.computeHash(((FormField)fieldsByColumn.get("connection_user_name")).getValue(),
                        ((FormField)fieldsByColumn.get("connection_server_host")).getValue()));
    }

    @Override
    protected boolean afterUpdate(DatabaseManager database) {
    	return false;
    }

    @Override
    protected boolean afterInsert(DatabaseManager database) {
    	return false;
    }

    public String getTitle() {
        // subtitle is set only when editing an existing row, so new connections show "<unnamed>".
        return this.subtitle != null ? this.subtitle : "<unnamed>";
    }
}
