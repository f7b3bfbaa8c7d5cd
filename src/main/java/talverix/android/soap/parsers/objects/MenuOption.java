/*
 * Menu node that carries an id, title, hint, url, tooltip, enabled flag and child nodes, exposed
 * through MenuNodeInterface and passed between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must keep the same field order. MenuOptionCreator builds instances
 * through that constructor.
 */
package talverix.android.soap.parsers.objects;

import android.os.Parcel;
import android.os.Parcelable;

import talverix.android.model.helper.MenuNodeInterface;
import talverix.android.soap.SoapServerClient;

import java.util.ArrayList;

public class MenuOption implements MenuNodeInterface{

    private String id;
    private String title;
    private String hint;
    private String url;
    private String tooltip;
    private boolean enabled;
    private ArrayList children;


    @Override
    public String toString(){
        // Nests each child's own toString between newlines, so a tree prints recursively inside
        // braces.
        StringBuilder builder = new StringBuilder("MenuOption {");
        builder.append(title);
        if( !hasNoChildren()){
            builder.append("\n");
            for(int i=0;i< children.size(); i++){
                builder.append(children.get(i));
            }
            builder.append("\n");
        }
        return builder.append("}").toString();
    }

    @Override
    public ArrayList loadChildren(SoapServerClient client, String path){
        System.err.println("getNext " + children + "  m_url " +  url );
        return children;
    }

    @Override
    public boolean isLeaf(){
        // Every menu option reports itself as a non-leaf, whether or not it has children.
        return false;
    }

    public boolean hasNoChildren(){
        return children==null ||  children.size()==0;
    }

    @Override
    public String getName(){
        return title;
    }

    public String getUrl(){
        return url;
    }

    @Override
    public String getLabel(){
        return hint;
    }

    @Override
    public boolean hasChildren(){
        return !hasNoChildren();
    }

    @Override
    public boolean isObject(){
        return url != null;
    }

    @Override
    public String getObject(){
        return url;
    }


    @Override
    public String getPath() {
        return tooltip;
    }

    @Override
    public boolean isFolder() {
        return enabled;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(hint);
        out.writeString(url);
        out.writeString(tooltip);
        // The boolean goes as one byte, 1 or 0, which the constructor reads back with != 0.
        out.writeByte((byte) (enabled ? 1 : 0));
        // Children are written with writeList, so each must itself be a value a Parcel can write,
        // such as a Parcelable.
        out.writeList(children);
    }

    public static final Parcelable.Creator CREATOR =
            new MenuOptionCreator();

    protected MenuOption(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.hint = in.readString();
        this.url = in.readString();
        this.tooltip = in.readString();
        this.enabled = in.readByte() != 0;
        this.children = new ArrayList();
        // Uses MenuNodeInterface's class loader to recreate child nodes; the fields are read in
        // exactly the order writeToParcel wrote them.
        in.readList(this.children, MenuNodeInterface.class.getClassLoader());
    }
}
