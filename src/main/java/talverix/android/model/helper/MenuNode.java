/*
 * Holds one menu node's text, which getText and getLabel both return.
 */
package talverix.android.model.helper;

public class MenuNode {
    private String text;

    public String getText() {
        return text;
    }

    public String getLabel() {
        return text;
    }
}
