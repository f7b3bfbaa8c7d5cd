package talverix.android.apps.modules.wms.columns;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * A java Form is just a collection of fields with values.
 */
public abstract class Form {
    protected String procedureCall, statement, tableName, processType;
    public String resultField;
    protected boolean dirty, ready, executed;
    protected HashMap fieldsByName = new HashMap();
    protected ArrayList fields = new ArrayList();
    
    public final int getFieldCount() {
        return fields.size();
    }
    
    public final void addField(FormColumn field) {
        fields.add(field);
        fieldsByName.put(field.getColumnName(), field);
    }

    public final FormColumn getField(int i) {
        return (FormColumn) fields.get(i);
    }
    
    public final boolean isDirty() {
        return dirty;
    }
    
    public final boolean isReady() {
        return ready;
    }
       
    public final boolean isNotNew() {
        return (processType.charAt(0) != 'N');
    }
    
    public final boolean hasProcessType(char process) {
        return (processType.charAt(0) == process);
    }
    
    public final int getProcessType() {
        return (processType.charAt(0));
    }
    
    public final boolean hasResultField() {
        return (executed && resultField != null);
    }
    
    public int findChangeIndex() {
        int index = 0;
        // No change position for process type 'S'
        if (!this.hasProcessType('S')) {
           for (int i = getFieldCount() - 1; i >=0 ; i--) {
               FormColumn field = getField(i);
               if ((i + 1) < getFieldCount() && field.getLength() != getField(i + 1).getLength()) {
                   index = i + 1;
                   break;
               }
               // Clear default value
               field.setDefault("");
               // Will now display this (empty) value
               field.applyDefault();
           }
        }
        return index;
    }

    public boolean hasPendingValues() {
        for (FormColumn column : (ArrayList<FormColumn>) this.fields) {
            if (column.getDefault() != null || column.isMissingRequired()) {
                return true;
            }            
        }
        return false;
    }
    
    public void setFieldValue(String fieldName, String defaultValue) throws SQLException {
        logDebug("setAfterExistValue", "Change on field=" + fieldName + " coldate=" + defaultValue);
        FormColumn field = (FormColumn)fieldsByName.get(fieldName);
        if (field == null)
            throw new SQLException("Missing field '" + fieldName + "' in form");
        field.refreshView();
        field.setDefault(defaultValue);
        refreshForm();
        // Re-evaluate the form after the change
        evalAfterFieldChange(field);
        logEnd("");
    }
    

    /**
     * Evaluate the effects on the form after a field changed: its constraints,
     * the dependent fields and its after-change SQL.
     * @param field The changed field
     */
    public void evalAfterFieldChange(FormColumn field) {
        logDebug("evalFormAfterFieldChange", "Change on field=" + field.getColumnName()
                + " after-sql=" + field.getAlias());
        field.allowBlank();
        String fieldName = field.getColumnName();
        try {
            // Stop if the field constraints fail
            if (!field.evaluateConstraint())
                return;

            // We'll need to re-evaluate all the fields that depends on this one
            ArrayList deps = new ArrayList();
            for (int i = field.getColumnIndex()+1; i < getFieldCount(); ++i) {
                FormColumn column = getField(i);
                if (!column.isSelectDefault())
                    continue;
                if (column.referencesDefault(fieldName)) {
                    deps.add(column);
                }
            }
            if (deps.size() > 0)
                evalDependents(fieldName, deps);

            // Evaluate the after-change SQL of the field
            if (field.getAlias() != null)
                evalField(field);

        } catch (Exception e) {
            this.logException("evalFormAfterFieldChange", e);
            field.setValue(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        logEnd("");
    }
    
    /**
     * Evaluate all the fields after the given one:
     * - enable or disable them by their condition
     * @param fromIndex Index of the field whose successors we will evaluate.
     * @throws SQLException 
     */
    public void evalHiddenOrDependencies(int fromIndex) throws SQLException {
        FormColumn field = getField(fromIndex);
        String fieldName = field.getColumnName();
        logDebug("evalFormHiddenOrDependencies", "Change on field=" + fieldName);
        // Loop over fields next to the changed one
        for (int i=fromIndex+1; i < getFieldCount(); ++i) {
            field = getField(i);
            if (field.getConditionExpr() == null)
                continue;
            // Skip fields whose condition does not use the changed one
            if (!field.usesInCondition(fieldName))
                continue;
            
            String visibleExpr = parseFieldReferences(field.getConditionExpr());
            // Check the value for this condition
            if (field.evalBoolean(field.getColumnName(), visibleExpr)) {
                // Disable
                field.setEnabled(false);
            } else {
                field.setEnabled(true);
            }
        }
        logEnd("");
    }
    
    /**
     * Replace the field references (after @ or #) in the text by their values.
     * @param text The text with the references.
     * @return The text with the references replaced.
     * @throws SQLException If a reference has neither field nor default.
     */
    public String parseFieldReferences(String text) throws SQLException {
        logDebug("parseFieldReferences", "text=" + text);
        if (text.indexOf("@") != -1 || text.indexOf("#") != -1) {
            StringBuilder sb = new StringBuilder(text.length() + 256);
            
            StringTokenizer tk = new StringTokenizer(text, "'\" \t\n\r<>+-=*/@#(){},.;!", true);
            // The quote of the literal the text is in, null outside any
            String quote = null;
            while (tk.hasMoreTokens()) {
                String col = tk.nextToken();
                if ((col.equals("@") || col.equals("#")) && tk.hasMoreTokens()) {
                    col = resolveReference(tk.nextToken());
                    // Inside a literal the value's quotes are doubled, so the value stays that literal
                    if (quote != null)
                        col = col.replace(quote, quote + quote);
                } else if (col.equals("'") || col.equals("\"")) {
                    quote = (quote == null) ? col : (quote.equals(col) ? null : quote);
                }
                sb.append(col);
            }
            text = sb.toString();
        }
        logEnd("data=" + text);
        return text;
    }

    /**
     * Query the database for the given field and return the ResultSet.
     * @param field Field column we will query.
     * @throws SQLException 
     */
    public ResultSet queryForField(FormColumn field) throws SQLException {
        return query(parseFieldReferences(field.getAlias()));
    }

    /**
     * Process a returned cursor:
     * - an SQLCA cursor shows its stdout and stderr values to the user
     * - any other cursor sets the form fields from the values of its first row
     * The cursor is closed after processing.
     * @param result Result from the execution.
     * @throws SQLException 
     */
    public void processReturningCursor(ResultSet result) throws SQLException {
        String info = null;
        if (result == null) {
            logMessage("processReturningCursor", "Null cursor returned");
            return;
        }
        logDebug("processReturningCursor", "ResultSet=" + result);
        ResultSetMetaData meta = result.getMetaData();
        int sqlcaCol = 0, valCol = 0;
        for (int i=1; i <= meta.getColumnCount(); ++i) {
            String colName = meta.getColumnName(i);
            if (colName.equals("sqlca"))
                sqlcaCol = i;
            if (colName.equals("value"))
                valCol = i;
        }
        if (sqlcaCol > 0) {
            logMessage(null, "SQLCA cursor returned, checking stdout & stderr");
            String stdErr = null;
            while (result.next()) {
                String sqlca = result.getString(sqlcaCol);
                String msg = result.getString(valCol);
                if (sqlca.equals("stdout")
                        && msg != null)
                    info = msg;
                if (sqlca.equals("stderr")
                        && msg != null)
                    stdErr = msg;
            }
            result.close();
            if (info != null || stdErr != null) {
                StringBuilder sb = new StringBuilder();
                if (info != null) {
                    sb.append(info);
                }
                if (stdErr != null) {
                    sb.append(stdErr);
                }
                this.showInfo("Info", sb.toString());
            }
        }
        else {
            // Multiple columns in a single row
            logMessage(null, "Non SQLCA cursor returned, checking row values");
            try {
            if (result.next()) {
                for (int i = 1; i <= meta.getColumnCount(); ++i) {
                    String colName = meta.getColumnName(i);
                    String value = result.getString(i);
                    FormColumn field = (FormColumn) this.fieldsByName.get(colName);
                    if (field != null) { 
                        logMessage(null, "Field '" + colName + "' set to '" + value + "'");
                        if (value == null) {
                            field.setDefault("");
                            continue;
                        }
                        switch (field.getJdbcType()) {
                        case Types.NUMERIC:
                            field.setDefault(FormatCache.getNumberFormat().format(Double.parseDouble(value)));
                            break;
                        case Types.DATE:
                            field.setDefault(FormatCache.getDateFormat().format(Long.parseLong(value)));
                            break;
                        case Types.INTEGER:
                            field.setDefault(value);
                            break;
                        case Types.BOOLEAN:
                            field.setDefault(value);
                            break;
                        default:
                            field.setDefault(value);
                        }
                    }
                    else {
                        logMessage(null, "'" + colName + "' not found in form, data '" + value + "' ignored");
                    }
                }
            }
            if (result.next()) {
                this.showInfo("ERROR", "Multiple rows returned");
            }
            } finally {
                result.close();
            }
        }
        logEnd("");
    }

    /**
     * Convert data values from text to the correct jdbcType for each field.
     * @param types HashMap where we will put the convertion for each column.
     * @return an HashMap that uses fields names for keys and their converted values.
     * @throws SQLException 
     * @throws ParseException 
     */
    public HashMap convertValues(HashMap types) throws SQLException, ParseException {
        HashMap values = new HashMap();
        for (FormColumn field: (ArrayList<FormColumn>) fields) {
            String columnName = field.getColumnName();
            if (isDbColumn(columnName)) {
                String value = field.getValue();
                types.put(columnName, field.getJdbcType());
                switch (field.getJdbcType()) {
                case Types.NUMERIC:
                    values.put(columnName, FormatCache.getNumberFormat().parse(value));
                    break;
                case Types.DATE:
                    values.put(columnName, FormatCache.getDateFormat().parse(value).getTime());
                    break;
                case Types.INTEGER:
                    values.put(columnName, Integer.parseInt(value));
                    break;
                case Types.BOOLEAN:
                    values.put(columnName, Boolean.parseBoolean(value));
                    break;
                case Types.BIGINT:
                    values.put(columnName, Long.parseLong(value));
                    break;
                default:
                    values.put(columnName, value);
                }
            }
        }
        return values;
    }

    public ProcessExecutor createExecutor() {
        return new DefaultProcessExecutor(this);
    }

    abstract public void refreshForm();

    abstract public void evalField(FormColumn field);

    abstract public ResultSet query(String sql);

    abstract public void logException(String message, Exception e);
    abstract public void logError(String message, String detail);
    abstract public void evalDependents(String fieldName, ArrayList deps);
    abstract public ResultSet queryData(String sql);

    abstract public void logDebug(String message, String detail);
    abstract public void logEnd(String message);
    abstract public void logMessage(String message, String detail);
    abstract public int commit() throws SQLException, ParseException;
    abstract public void showMessage(String message);
    abstract public void showInfo(String title, String message);
    
    abstract public int deleteRows(String updateStatement) throws SQLException, ParseException;

    abstract public int updateRows(String updateStatement) throws SQLException, ParseException;

    abstract public ResultSet queryProcedure(String procedureCall);

    abstract public void executeProcedure(String procedureCall);

    public abstract class ProcessExecutor {
        protected int count;
        protected ResultSet result;
        protected int resumeIndex;
        
        public void setResult(ResultSet result) {
            this.result = result;
        }
        
        public void setCount(int count) {
            this.count = count;
        }
        
        public int getCount() {
            return count;
        }
        
        public ResultSet getResult() {
            return result;
        }
        
        public abstract void execute() throws SQLException, ParseException;
        
        public abstract void finish() throws SQLException;
    }
    
    /**
     * Given a field name get it's value or, if not found a field with
     * that name, try to use as default value.
     * @param name Name of the field whose value was requested.
     * @return String Value for the field or an exception if not found.
     * @throws SQLException in case there is no field and no default.
     */
    private final String resolveReference(String name) throws SQLException {
        FormColumn field = (FormColumn)this.fieldsByName.get(name);
        String value;
        if (field == null) {
            if (FormatCache.getDefaultSettings().containsKey(name)) {
                value = (String)FormatCache.getDefaultSettings().get(name);
            }
            else 
                throw new SQLException("Missing field or default for column '" + name +
                        "'");
        } else {
            value = field.getValue();
        }
        return value;
    }
    
    /**
     * Check if the given column name is a column in the database.
     * @param columnName
     * @return
     * @throws SQLException 
     */
    private boolean isDbColumn(String columnName) throws SQLException {
        HashSet cols = FormatCache.getTableColumns(tableName);
        if (cols == null) {
            ResultSet rs = query("SELECT * FROM " + tableName
                    + " WHERE 1=0");
            try {
                cols = FormatCache
                        .cacheColumns(tableName, rs.getMetaData());
            } finally {
                rs.close();
            }
        }
        return cols.contains(columnName.toLowerCase(Locale.US));
    }
}
