/*
 * Formats as name(size) while size is within maxLength and switches to prefix(size) above it;
 * without a prefix the name is always used. With maxLength 255, size 300 gives prefix(300).
 */
package talverix.android.jdbc.sqlite;

class LimitedLengthTypeName extends TypeName {
    private String prefix;
    private int maxLength;

    LimitedLengthTypeName(String name) {
        super(name);
    }

    LimitedLengthTypeName(String name, String prefix, int maxLength) {
        super(name);
        this.prefix = prefix;
        this.maxLength = maxLength;
    }

    @Override
    public String format(int size, int idx) {
        if (prefix == null || size <= maxLength) {
            return typeName + "(" + size + ")";
        } else {
            return prefix + "(" + size + ")";
        }
    }
}
