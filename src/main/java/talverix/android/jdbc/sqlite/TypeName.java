/*
 * Base formatter that ignores size and scale and returns the bare name.
 */
package talverix.android.jdbc.sqlite;

class TypeName {
    protected String typeName;

    public TypeName(String name) {
        this.typeName = name;
    }

    public String format(int size, int scale) {
        return typeName;
    }
}
