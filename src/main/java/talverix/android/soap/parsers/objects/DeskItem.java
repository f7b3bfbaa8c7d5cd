/*
 * Holds one desk entry read from a result-set row: its path, type, size, flags, desk info, link,
 * logo bytes and color, plus an optional list of child items. loadFromResultSet builds the items
 * in row order. On file system 2 it also asks SoapServerClient.listFiles for each directory's
 * children while the result set is still open. The no-argument constructor makes the root entry,
 * which isRoot recognises by its "/" path.
 */
package talverix.android.soap.parsers.objects;

import talverix.android.soap.SoapServerClient;
import talverix.android.util.ColorUtils;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DeskItem
{

    /**
     * Shared by every item whose children were never set, so getChildren never returns null; the
     * same instance is handed to all such callers.
     */
    private final static ArrayList EMPTY_CHILDREN = new ArrayList(0);

    private ArrayList children;
    
    private String path;
    private String name;
    private String type;
    private int    size;
    private int deskView;
    private long dateUpdated;
    private boolean isDirectory;
    private boolean isAttached;
    private boolean isBroken;
    private boolean isShared;
    private boolean canWrite;
    private String  deskInfo;
    private String  deskHref;
    private byte[]  deskLogo;
    private int     deskColor;

    // Reads the items of the result set, skipping ".Trash"; on file system 2 directories get their children loaded.
    public static ArrayList loadFromResultSet(SoapServerClient service, String preCachePath, int fileSystem, ResultSet rs, int maxDepth) throws IOException, SQLException
    {


        // Returned empty when rs is null; otherwise the items keep the result-set row order.
        ArrayList result = new ArrayList();

        if(rs!=null){
            try{
            while(rs.next()){
                   String dirName = rs.getString("name");
                   if(!dirName.equals(".Trash")){

                    DeskItem dirItem =  new DeskItem(
                        rs.getString("name"),
                        rs.getString("path"),
                        rs.getString("type"),
                        rs.getInt("size"),
                        rs.getInt("desk_view"),
                        rs.getLong("dateUpdated"),
                        rs.getBoolean("isDirectory"),
                        rs.getBoolean("isAttached"),
                        rs.getBoolean("isBroken"),
                        rs.getBoolean("isShared"),
                        rs.getBoolean("canWrite"),
                        rs.getString("desk_info"),
                        rs.getString("desk_href"),
                        rs.getBytes("desk_logo"),
                        parseColor(rs.getString("desk_color"))
                        );

                   result.add(dirItem);
                   // The children call runs while rs is still open and before the next row is
                   // read. Directories on other file systems keep no children, so getChildren
                   // reports the shared empty list for them.
                   if(dirItem.isDirectory() && fileSystem==2){
                       dirItem.setChildren(service.listFiles(preCachePath, dirItem, fileSystem, true, maxDepth));
                    }
                }
            }
            } finally {
                // Closes rs even when a column read or the nested listFiles call throws, so
                // callers must not reuse the result set afterwards.
                rs.close();
            }
        }
        return result;
    }





    /**
     * Null, empty or whitespace-only text returns -1 without parsing; anything else is handed to
     * ColorUtils.parseColorOrWhite.
     */
    private static int parseColor(String colorStr){
        int result = -1;
        if(colorStr!=null && colorStr.trim().length()>0){
            result = ColorUtils.parseColorOrWhite(colorStr);
        }
        return  result;
    }

    public DeskItem(String name
                    ,String path
                    ,String type
                    , int size
                    ,int deskView
                    ,long dateUpdated
                    , boolean isDirectory
                    , boolean isAttached
                    , boolean isBroken
                    , boolean isShared
                    , boolean canWrite
                    , String deskInfo
                    , String deskHref
                    , byte[] deskLogo
                    ,int deskColor ) {
    this.name = name;
    this.path = path;
    this.type = type;
    this.size = size;
    this.deskView = deskView;
    this.dateUpdated = dateUpdated;
    this.isDirectory = isDirectory;
    this.isAttached = isAttached;
    this.isBroken = isBroken;
    this.isShared = isShared;
    this.canWrite = canWrite;
    this.deskInfo = deskInfo;
    this.deskHref = deskHref;
    this.deskLogo = deskLogo;
    this.deskColor = deskColor;
    }

    /**
     * Root entry: path and name are both "/", so isRoot is true and toString shows "/". Every
     * other field keeps its default, with children null.
     */
    public DeskItem()
    {
        path = "/";
        name = path;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public boolean isRoot()
    {
        // Compares the path text exactly, so only "/" counts, not an empty path or "//".
        return path.equals("/");
    }

    public void setChildren(ArrayList childs)
    {
        // Stores the given list itself; passing null makes getChildren fall back to the shared
        // empty list.
        children = childs;
    }

    public ArrayList getChildren()
    {
        return children!=null? children : EMPTY_CHILDREN;
    }

    public String getName(){
            return name;
    }

    public String getPath()
    {
        return path;
    }

    public int getDeskView()
    {
        return  deskView;
    }

    public boolean isDirectory()
    {
        return isDirectory;
    }

    public String getDeskInfo()
    {
        return deskInfo;
    }

    public String  getDeskHref()
    {
        return deskHref;
    }

    public byte[]    getDeskLogo(){
          return  deskLogo;
    }

    public int getDeskColor(){
        return deskColor;
    }
}
