package talverix.android.model.helper;

import android.os.Parcelable;

import talverix.android.soap.SoapServerClient;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Parcelable so that menu nodes can be passed inside Bundles and Intents.
 */
public interface MenuNodeInterface extends Parcelable {
    public boolean isLeaf();

    public boolean isFolder();

    /**
     * Fetches the child nodes through the server client and may fail with IOException.
     */
    ArrayList loadChildren(SoapServerClient serverClient, String objectType) throws IOException;

    public String getName();

    public String getLabel();

    public String getPath();

    public boolean hasChildren();

    /**
     * True for a node that opens a server object form rather than a submenu.
     */
    public boolean isObject();

    /**
     * The code of the server object the node opens, or null.
     */
    public String getObject();
}
