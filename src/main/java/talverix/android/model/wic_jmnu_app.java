/*
 * Holds one entry of an application menu panel and exposes it through MenuNodeInterface, so the
 * menu browser can walk entries the same way as panels. Whether app_object is set decides the kind
 * of entry: with it, isObject is true, hasChildren is false and getObject yields the code to open.
 * Without it, the entry reports children, and loadChildren asks the server client for the entries
 * under the same panel code and this entry's app_root.
 */
package talverix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import talverix.android.model.helper.MenuNodeInterface;
import talverix.android.soap.SoapServerClient;

import java.io.IOException;
import java.util.ArrayList;

/**
 * An entry of an application menu panel, as getMenuJSON returns it (keys named as the fields).
 * An entry with an object code opens that server object's form; one without is a submenu whose
 * entries are fetched with getMenuJSON under its own path (app_root).
 */
public class wic_jmnu_app implements MenuNodeInterface {

    /**
     * Panel the entry belongs to; it goes to getMenu together with app_root, so a submenu is
     * looked up inside its own panel.
     */
    private String tab_code;
    private String app_root;
    private String app_name;
    private String app_hint;
    private String app_icon;
    private String app_object;

    public static final Parcelable.Creator CREATOR = new WicJmnuAppCreator();

    public wic_jmnu_app() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering one side only
     * would shift every value, e.g. app_root would receive the name.
     */
    wic_jmnu_app(Parcel in) {
        tab_code = in.readString();
        app_root = in.readString();
        app_name = in.readString();
        app_hint = in.readString();
        app_icon = in.readString();
        app_object = in.readString();
    }

    @Override
    public ArrayList loadChildren(SoapServerClient serverClient, String database) throws IOException {
        // Passes this entry's app_root as the root path, where a panel passes none, so each
        // submenu level fetches only its own entries.
        return serverClient.getMenu(database, tab_code, app_root);
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    @Override
    public String getName() {
        return app_name;
    }

    @Override
    public String getLabel() {
        return app_hint;
    }

    @Override
    public String getPath() {
        return app_icon;
    }

    @Override
    public boolean hasChildren() {
        // Exactly one of hasChildren and isObject is true for any entry, since both test
        // app_object against null with opposite results.
        return app_object == null;
    }

    @Override
    public boolean isObject() {
        return app_object != null;
    }

    @Override
    public String getObject() {
        return app_object;
    }

    @Override
    public String toString() {
        return "wic_jmnu_app {" + tab_code + " " + app_root + " " + app_name + " " + app_object + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here is the read order of the Parcel constructor; keep the two in step
        // when adding or removing a field.
        out.writeString(tab_code);
        out.writeString(app_root);
        out.writeString(app_name);
        out.writeString(app_hint);
        out.writeString(app_icon);
        out.writeString(app_object);
    }
}
