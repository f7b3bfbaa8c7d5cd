package talverix.android.apps.modules.wms.columns;

import java.sql.SQLException;
import java.text.ParseException;

class DefaultProcessExecutor extends Form.ProcessExecutor {
    final Form form;
    DefaultProcessExecutor(Form form) {
        form.super();
        this.form = form;
    }
    
    /**
     * Execute the process of this form depending on its process type.
     * Inserts, updates and deletes store a count, 'P' stores the returned cursor.
     * @throws SQLException
     * @throws ParseException
     */
    @Override
    public void execute() throws SQLException, ParseException {
        // Depending on the process type.
        switch (form.getProcessType()) {
        case 'L':
            // Execute procedure
            form.executeProcedure(this.form.parseFieldReferences(this.form.procedureCall));
            break;
        case 'P':
            // Execute procedure and get result to process it
            this.setResult(form.queryProcedure(this.form.parseFieldReferences(this.form.procedureCall)));
            this.form.executed = true;
            break;
        // Process depending on return mode:
        case 'I':
            // Inserts return as rowcount the serial number
            this.setCount(form.commit());
            this.form.executed = true;
            break;
        case 'U':
            // Notice we use the rowcount to store the number of rows updated:
            this.setCount(form.updateRows(this.form.statement));
            this.form.executed = true;
            break;
        case 'D':
            this.setCount(form.deleteRows(this.form.statement));
            this.form.executed = true;
            break;
        default: // Ignore
        }
    }

    @Override
    public void finish() throws SQLException {
        // Position of the change for the user
        this.resumeIndex = form.findChangeIndex();
        // Display the result
        if (this.getResult() != null) {
            form.processReturningCursor(this.getResult());
            return;
        }

        // Display a message
        String message;
        switch (form.getProcessType()) {
        case 'I':
            if (this.getCount() != 0) {
                message = "row with serial #" + this.getCount() + " inserted";
            }
            else {
                message = "row inserted (no serial returned)";
            }
            break;
        case 'U':
            message = "#" + this.getCount() + " row(s) updated";
            break;
        case 'D':
            message = "#" + this.getCount() + " row(s) deleted";
            break;
        case 'S':
            message = "settings updated";
            break;
        case 'L':
        case 'P':
            message = "procedure executed";
            break;
        case 'X':
            message = "transaction cancelled";
            break;
        default:
            message = "unknown process type '" + (char)form.getProcessType()
                + "'";
        }
        form.showMessage(message);
    }
}
