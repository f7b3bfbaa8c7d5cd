/*
 * Formats as name(size,scale), capping size at 32, so format(40,2) gives name(32,2).
 */
package talverix.android.jdbc.sqlite;

class DecimalTypeName extends TypeName {
    DecimalTypeName(String name) {
        super(name);
    }
    @Override
    public String format(int size, int scale) {
        if (size > 32) {
            size = 32;
        }
        return typeName+"("+size+","+scale+")";
    }
}
