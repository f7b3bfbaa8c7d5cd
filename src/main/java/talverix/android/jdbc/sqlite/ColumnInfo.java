/*
 * Plain holder for one column's name, numeric type code, type name, size, scale, not-null flag and
 * label. The package-private constructor takes notNull before size and scale, and toString prints
 * every field except typeName.
 */
package talverix.android.jdbc.sqlite;

public class ColumnInfo {
        public String name;
        public int type;
        public String typeName;
        public int size;
        public int scale;
        public int notNull;
        public String label;

        ColumnInfo(String name, int type, String typeName, int notNull, int size, int scale, String label) {
            this.name = name;
            this.type = type;
            this.typeName = typeName;
            this.notNull = notNull;
            this.size = size;
            this.scale = scale;
            this.label = label;
        }

        @Override
        public String toString() {
            return "name='" + name + "'"
                    + " type=" + type + " size=" + size
                    + " scale=" + scale + " notnull=" + notNull+" label='"+label+"'";
        }
    }
