/*
 * Holds one panel of a database's application menu and exposes it through MenuNodeInterface as the
 * top level of the menu tree. A panel always reports children and is never an object, leaf or
 * folder, so the browser only opens it and never launches a form from it. loadChildren fetches its
 * entries from the server client by panel code alone. The four string fields cross a Parcel in one
 * fixed order.
 */
package talverix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import talverix.android.model.helper.MenuNodeInterface;
import talverix.android.soap.SoapServerClient;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A panel (tab) of a database's application menu, as getPanelsJSON returns it (one JSON object
 * per panel, keys named as the fields). Its entries are fetched with getMenuJSON.
 */
public class wic_jmnu_tab implements MenuNodeInterface {

    private String tab_code;
    private String tab_name;
    private String tab_hint;
    private String tab_icon;

    public static final Parcelable.Creator CREATOR = new WicJmnuTabCreator();

    public wic_jmnu_tab() {
    }

    /**
     * Field order must match writeToParcel, or the values land in the wrong fields after
     * unparcelling.
     */
    wic_jmnu_tab(Parcel in) {
        tab_code = in.readString();
        tab_name = in.readString();
        tab_hint = in.readString();
        tab_icon = in.readString();
    }

    @Override
    public ArrayList loadChildren(SoapServerClient serverClient, String database) throws IOException {
        // No root path is given, unlike a submenu entry which passes its app_root, so this asks
        // for the panel's entries from the top.
        return serverClient.getMenu(database, tab_code, null);
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public String getName() {
        // Falls back to the code when the server sent no name, e.g. a panel with tab_name null
        // shows its tab_code.
        return tab_name != null ? tab_name : tab_code;
    }

    @Override
    public String getLabel() {
        return tab_hint;
    }

    @Override
    public String getPath() {
        return tab_icon;
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    @Override
    public boolean isObject() {
        return false;
    }

    @Override
    public String getObject() {
        return null;
    }

    @Override
    public String toString() {
        return "wic_jmnu_tab {" + tab_code + " " + tab_name + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor reads.
        out.writeString(tab_code);
        out.writeString(tab_name);
        out.writeString(tab_hint);
        out.writeString(tab_icon);
    }
}
