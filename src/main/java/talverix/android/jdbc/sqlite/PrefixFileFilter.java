/*
 * Accepts a file exactly when its name, not its full path, starts with the prefix;
 * deleteDatabaseFiles uses it to find the database's -mj files.
 */
package talverix.android.jdbc.sqlite;

import java.io.File;
import java.io.FileFilter;

class PrefixFileFilter implements FileFilter {
    final DatabaseWrapper outer;
    final String prefix;

    PrefixFileFilter(DatabaseWrapper outer, String prefix) {
        this.outer = outer;
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File pathname) {
        return pathname.getName().startsWith(prefix);
    }
}
