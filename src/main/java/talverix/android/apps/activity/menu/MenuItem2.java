/*
 * Node of the options menu tree. A submenu holds a child list whose first entry is a back item. A
 * leaf carries an action code and an argument string. A back item points to the menu to return to.
 * OptionsMenuActivity builds the nodes, MenuItemAdapter draws them and MenuItemClickListener moves
 * between them.
 */
package talverix.android.apps.activity.menu;

import java.util.ArrayList;

class MenuItem2 {

    private int actionCode;
    private String actionArgs;
    private String name;
    private boolean back;

    private MenuItem2 parent;
    private ArrayList children;

    /**
     * Used only for back entries, and the calling constructor replaces the "<" name with the
     * submenu's own name.
     */
    private MenuItem2() {
        this.name = "<";
        this.back = true;
    }
    public MenuItem2( String name ){
        this.name = name;
    }
    public MenuItem2(MenuItem2 parent, String name ){
        this(name);
        this.children = new ArrayList();
        this.parent = parent;

        // A root with a null parent gets a child list but no back entry, so the top level offers
        // no way up. The back entry's parent is this item's parent, so choosing it relists the
        // menu one level above.
        if (parent != null) {
            MenuItem2 backItem = new MenuItem2();
            backItem.name = name;
            backItem.parent = parent;
            this.children.add(backItem);
        }
    }
    @Override
    public String toString(){
        return children != null ? ">"+this.name :  back ? this.name : " "+this.name ;
    }
    public boolean isBack(){
        return back;
    }
    public boolean hasChildren(){
        return children != null;
    }
    public  boolean isReport(){
        return  this.actionCode == 82;
    }
    public boolean isSql(){
        return this.actionCode == 83;
    }
    public String getName(){
        return name;
    }
    public MenuItem2 getParent(){
        return this.parent;
    }
    public ArrayList getChildren(){
        return this.children;
    }
    public void addChild(MenuItem2 item){
        this.children.add(item);
    }
    public void setAction(int actionCode , String actionArgs){
        this.actionCode = actionCode;
        this.actionArgs = actionArgs;
    }
    public int getActionCode(){
        return this.actionCode;
    }
    public String getActionArgs(){
        return this.actionArgs;
    }
}
