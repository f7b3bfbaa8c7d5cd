/*
 * List entry that opens a SOAP object view: open marks it visited and starts SOAPOBJViewActivity
 * with its code, server, info and format. resolveWith gives a new item whose code and server text
 * are expanded against a result-set row. The CharSequence methods present the caption, or the code
 * when there is no caption.
 */
package talverix.android.soap.parsers.objects;

import android.app.Activity;

import talverix.android.activity.soap.SOAPOBJViewActivity;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.SqlTemplate;

import java.sql.SQLException;

public class SoapObjectItem implements ClickableItem, CharSequence
{
    private boolean visited;
    private String code;
    private String format;
    private String server;
    private String caption;
    private String info;

    @Override
    public ClickableItem resolveWith(ExtendedResultSet results, int row)
    {
        return resolveCopy(results, row);
    }

    public SoapObjectItem(String code, String format, String caption, String server, String info)
    {
        this.code = code;
        this.format = format;
        this.caption = caption;
        this.server = server;
        this.info = info;
    }


    /**
     * Leaves caption and info null and sets format to xml, so toString shows the code.
     */
    public SoapObjectItem(String code, String server)
    {
        this.code = code;
        this.server = server;
        this.format = "xml";

    }

    @Override
    public void openAt(Activity activity, String cachePath, int rowIndex)
    {
        // The row index is ignored; every row opens the same object.
        open(activity,  cachePath);

    }

    @Override
    public void open(Activity activity, String cachePath)
    {
        markVisited();
        // A null format still opens as xml.
        SOAPOBJViewActivity.startWithVars(activity, cachePath,  code, server, info, format != null ? format : "xml");
    }


    @Override
    public String toString()
    {
        return caption!=null?caption:code;
    }

    @Override
    public int    length()
    {
        return toString().length();
    }

    @Override
    public char   charAt(int index)
    {
        return toString().charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end)
    {
        return toString().subSequence(start, end);
    }

    @Override
    public void markVisited()
    {
        visited=true;
    }
    
    @Override
    public boolean isVisited()
    {
        return visited;
    }


    public String getCode()
    {
        return code;
    }

    public String getCaption()
    {
        return caption;
    }

    public void setCaption(String caption)
    {
        this.caption = caption;
    }

    // Copy with code and server expanded against the given row; null if expansion fails.
    public SoapObjectItem resolveCopy(ExtendedResultSet results, int row)
    {

        // Stays null when either expansion throws SQLException, so resolveWith can also yield
        // null. The copy keeps format, caption and info unchanged and starts unvisited.
        SoapObjectItem result = null;
        try
        {
            result = new SoapObjectItem(
                SqlTemplate.expandParams(results,row,code, 0),
                format,
                caption,
                SqlTemplate.expandParams(results,row, server, 0),
                info);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return result;
    }

}
