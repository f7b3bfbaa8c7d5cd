package talverix.android.jdbc.data;

import talverix.android.jdbc.memory.DBMemoryResultSet;

import java.sql.SQLException;

/**
 * A view over the rows of another result set, linked to it as its parent and placed on the row
 * the source is on.
 */
public class ForwardingResultSet extends DBMemoryResultSet {

    public ForwardingResultSet(ExtendedResultSet source) {
        super(new ColumnMetadata(source.getMetaInfo()), rowsOf(source));
        setParent(source);
        try {
            // the view starts on the row the source is on
            absolute(source.getRow());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.util.ArrayList rowsOf(ExtendedResultSet source) {
        java.util.ArrayList rows = new java.util.ArrayList();
        try {
            int position = source.getRow();
            source.beforeFirst();
            while (source.next()) {
                rows.add(source.getCurrentRow());
            }
            source.absolute(position);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
