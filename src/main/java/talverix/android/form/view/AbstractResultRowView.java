/*
 * Renders one row of an ExtendedResultSet as a LinearLayout of per-column views and writes user
 * edits back through the hosting RenderResultSetActivity. Unless the result set is in parsed card
 * mode, the constructor builds one cell view per editable column, plus a label per column in card
 * mode or for a RecordView, and then calls showRow. showRow moves the result set to the row and
 * hands drawing to the subclass's renderRow. createColumnView picks the widget for a column from
 * its metadata and the edit state. The result set comes from the adapter and its cursor can be
 * moved elsewhere, so every method that reads or writes cells first calls
 * resultSet.absolute(currentRow+1).
 */
package talverix.android.form.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.apps.R;
import talverix.android.chart.ChartBase;
import talverix.android.chart.DataRowView;
import talverix.android.olap.view.ResultSetAdapter;
import talverix.android.blobview.BlobImageView;
import talverix.android.blobview.BooleanImageView;
import talverix.android.blobview.CheckField;
import talverix.android.blobview.DataEditText;
import talverix.android.blobview.MapLinkButton;
import talverix.android.blobview.RadioField;
import talverix.android.blobview.SpinnerField;
import talverix.android.blobview.SqlTypeTextView;
import talverix.android.blobview.SqlValueButton;
import talverix.android.blobview.TrimmedTextView;
import talverix.android.blobview.TypedView;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.soap.parsers.objects.ClickableItem;
import talverix.android.soap.parsers.objects.query.ChoiceItem;
import talverix.android.font.FontUtils;
import talverix.android.font.StringUtils;
import talverix.android.util.ColorUtils;
import talverix.android.util.DialogHelper;
import talverix.android.util.device.DeviceInfo;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Aid class to visualise a row in a resultset.
 * 
 */
public abstract class AbstractResultRowView extends LinearLayout
{

    /**
     * updateValue and createLookupCell cast this to RenderResultSetActivity, so editing needs a
     * host of that type.
     */
    protected Activity activity;
    /**
     * Adapter that supplies column widths, text size, link and header-mode flags and the edit
     * permission.
     */
    protected ResultSetAdapter rowSource;
    /**
     * Shared cursor whose rows are 1-indexed, while currentRow is 0-indexed; hence the recurring
     * absolute(currentRow+1).
     */
    protected final ExtendedResultSet resultSet;
    protected ColumnMetadata metaData;
    protected mainApplication app;
    /**
     * Cached once from the metadata; columnViews and headerViews are sized and indexed by it, with
     * slot i holding column i+1.
     */
    protected int columnCount;
    /**
     * 0-indexed row last passed to showRow; it is -1 only until the constructor's showRow call.
     */
    protected int currentRow;
    /**
     * Copied from the adapter at construction, so a later change to adapter.canEdit() does not
     * reach views that already exist.
     */
    protected boolean editMode;
    /* one view per column */
    protected View[] columnViews;
    /* column labels, created in card mode */
    protected View[] headerViews;

    /**
     * Typical row layout:
     * 
     * [row][column]
     */
    public AbstractResultRowView(
            Activity p_context,
            ResultSetAdapter p_adapter, int p_rowcount )
        throws SQLException
    {
        super(p_context);
        // Requires the application context to be a mainApplication; any other type fails the cast
        // here.
        app = (mainApplication)p_context.getApplicationContext();
        activity = p_context;
        resultSet = p_adapter.getResultSet();
        metaData = resultSet.getMetaInfo();
        columnCount = metaData.getColumnCount();
        rowSource = p_adapter;
        currentRow=-1;
       
        editMode = p_adapter.canEdit();
        
		// In parsed card mode no column or header views are built, and columnViews stays null.
		if (!resultSet.isParsedCardMode())
		{
			columnViews = new View[columnCount];
        
	    	int i=0;
	    	for (i=0;i<columnCount;i++)
	    	{
	    		// Only columns reported editable get a view; every other slot stays null, and
	    		// later loops skip them through the same check.
	    		if (resultSet.isColumnEditable(i+1))
	    		{
		    		View child = null;
		    		// Columns whose header is hidden under header tags get a chart or data-row
		    		// cell from createCellView; every other column gets the standard typed view
		    		// without the disabled list field.
		    		if (this.metaData.hasHeaderTags() && metaData.shouldHideHeader(i+1,resultSet.isCardMode()))
		    			child = createCellView(i+1);
		    		else
	    			    child = this.getColumnView(i+1,false).getView();
	    			columnViews[i]=child;
	    		}
	    	}
        
            // create a header for editable columns as normal text view
            if (resultSet.isCardMode() || this instanceof RecordView)
            {
                // One 2dp dimension, converted to pixels, pads all four sides of each label.
                final int extraPadding = (int) p_context.getResources().getDimension(R.dimen.common_2dp);
                headerViews = new View[metaData.getColumnCount()];
                for (int column = 0; column < columnCount; column++)
                {
                    if (!resultSet.isColumnEditable(column + 1))
                        continue;

                    // Label widths are capped by the adapter's widest label, so labels line up
                    // across rows.
                    TrimmedTextView label = new TrimmedTextView(activity, p_adapter.getMaxLabelWidth(), true);
                    label.setBackgroundColor(ColorUtils.presetColor01);
                    label.setTextColor(Color.WHITE);
                    label.setPadding(extraPadding, extraPadding, extraPadding, extraPadding);
                    // Prefers the column label with its break tags stripped and falls back to the
                    // raw column name when there is no label.
                    String title = metaData.getColumnLabel(column + 1) != null
                            ? StringUtils.stripBreakTags(metaData.getColumnLabel(column + 1))
                            : metaData.getColumnName(column + 1);
                    label.setText(title);
                    headerViews[column] = label;
                }
            }
		}
        
		if (ExtendedResultSet.isDebugLogging())
			LogUtils2.logDebug(this, "init", "Created to render row "+p_rowcount);
		
		// showRow runs the abstract renderRow before any subclass constructor body, so a
		// subclass's renderRow must not depend on fields that its own constructor sets.
		forceLayout();
		showRow(p_rowcount);
    }
    

    /**
     * Refreshes the visibility of cells when this view is attached to its window.
     * 
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Hide rules depend on the row's values, and another view may have moved the cursor while
        // this one was detached, so the row is re-selected before visibility is refreshed.
        if (this.isUpdatable())
        {
            try
            {
                resultSet.absolute(currentRow+1);
                this.refreshCellVisibility();
            } catch (SQLException ex)
            {
                // A lifecycle callback cannot throw SQLException, so the error is shown to the
                // user instead.
                LogUtils2.showError(activity, "onAttachedToWindow", ex,true);
            }
        }
    }

    /**
     * use to fill up screen
     * @return
     */
    protected int getScreenHeightForSingleRow()
    {
       // 60% of the default display height; a 1920-pixel display gives 1152.
       return (int) (activity.getWindowManager().getDefaultDisplay().getHeight() * 0.6);
    }

    /**
     * Height of row in multi record; use more space in landscape mode
     * @return
     */
    protected int getScreenHeightForMultiRow()
    {
        // 20% of the height in landscape and 9% in portrait, so a 1080-pixel landscape height
        // gives 216 and a 1920-pixel portrait height gives 172.
        return DeviceInfo.isLandscape(activity.getWindowManager())
            ? (int) (activity.getWindowManager().getDefaultDisplay().getHeight() * 0.2)
            : (int) (activity.getWindowManager().getDefaultDisplay().getHeight() * 0.09);
    }
    


    /**
     * Set background color on all columns
     * 
     * @param p_row 0-indexed
     */
    protected void setColumnEvenOddStyle( int p_row )
    {
        // Even rows get presetColor02 and odd rows presetColor03; empty slots for non-editable
        // columns are skipped.
        for( int i = 0; i < columnViews.length; i++ )
        {
            if( columnViews[i] != null )
            {
                if( p_row % 2 == 0 )
                    columnViews[i].setBackgroundColor(ColorUtils.presetColor02);
                else
                    columnViews[i].setBackgroundColor(ColorUtils.presetColor03);
            }
        }
    }


    protected void setRowBackground( View p_view, int p_row )
    {

        // Colours the whole row view by parity; row 3, for example, gets presetColor03.
        if( p_row % 2 == 0 )
            this.setBackgroundColor(ColorUtils.presetColor02);
        else
            this.setBackgroundColor(ColorUtils.presetColor03);
    }


    /**
     * @return the resultSet
     */
    public ExtendedResultSet getResultSet()
    {
        return resultSet;
    }
    

    /**
     * Creates the view for a column and applies the adapter's text size to text views.
     * 
     * @param p_column one-indexed column
     * @param p_allowList true to render a disabled edit field instead of a text cell
     * @return
     * @throws SQLException
     */
    public TypedView getColumnView(int p_column, boolean p_allowList) throws SQLException
    {
        TypedView view = createColumnView(p_column, p_allowList);
            
        // Only text-based views take the adapter's text size; images, buttons and other views are
        // returned unchanged.
        if( view instanceof TextView )
        {
            rowSource.applyTextSize((TextView)view);
        }
        

        return view;
    }
    
    /**
     * sets up a view for entering data/displaying a cell.
     * @param p_column
     * @param p_allowList
     * @return
     * @throws SQLException
     */
    public TypedView createColumnView(int p_column, boolean p_allowList)
            throws SQLException
    {
        // The order of checks decides the widget: group list, then boolean, then binary, then
        // native type in card mode, then a writable column in edit mode, then a linked column,
        // then the disabled list field, then plain text. A linked numeric column outside edit mode
        // therefore becomes a SqlValueButton, even when p_allowList is true.
        TypedView view = null;
        /* spawn a choice field from the group list */
        if (metaData.getGroupList(p_column)!=null)
            view = this.createListView(p_column,editMode && resultSet.isColumnWritable(p_column) );
        /* spawn a check box from boolean type */
        else if (metaData.isBooleanType(p_column) )
            view= this.createInputView(p_column,editMode && resultSet.isColumnWritable(p_column) );
        /* binary column */
        else if (metaData.isBinaryType(p_column))
            view= this.createCell(p_column,editMode && resultSet.isColumnWritable(p_column) );
        else if (metaData.hasNativeType(p_column) && resultSet.isCardMode()) 
                view = this.createBlobCell(p_column);
            else if (editMode && resultSet.isColumnWritable(p_column))
                view = this.createLookupCell(p_column);
            // linked column
            else if (rowSource.isColumnLinked(p_column))
                view= new SqlValueButton(activity,p_column,ColumnMetadata.isNumericType(metaData.getColumnType(p_column)));
            else if (p_allowList)
            {
                // make textfield un-editable
                view = createLookupCell(p_column);
                ((DataEditText)view).setEnabled(false);
            }
            else
                view= this.createTextCell(p_column);
        
        return view;
    }




    
    /**
     * Renders the given row into this view.
     * 
     * @param p_position row to render
     */
     protected abstract void renderRow(int p_position) throws SQLException;
    
    /**
     * Moves the result set to the given row and renders it.
     */
    public void showRow(int p_rowIndex) throws SQLException
    {
        // Moving the cursor and rendering happen under the result set's lock, so other code that
        // synchronizes on it cannot move the cursor mid-render.
        synchronized( resultSet )
        {

            // Stored before the move so that later calls to absolute(currentRow+1) return to this
            // row; row 0 maps to absolute(1).
            currentRow = p_rowIndex;
            /* jump to values in pageset*/
            resultSet.absolute(p_rowIndex + 1);
     
            /* update views after row update*/
            renderRow(p_rowIndex);
            
            // Runs after renderRow because refreshCellVisibility reads the parents of column
            // views, which renderRow attaches.
            if (this.isUpdatable())
            	this.refreshCellVisibility();
        }

    }



    /**
     * @param p_view view which was changed
     * @param p_column column index starting from 1
     * @param p_value value entered by user
     */
    public void updateValue(
            TypedView p_view,
            int p_column, String p_value )
    {

        // Declared outside the try block so that the catch block can name the column in its toast.
        String name = null;
        int type = -1;
        Object next = null;

        try
        {
            resultSet.absolute(currentRow+1);
            name = metaData.getColumnName(p_column);
            type = metaData.getColumnType(p_column);
            Object prv=  resultSet.getObject(p_column);
           
            // Converts the entered text to an object of the column's SQL type, using the column
            // scale.
            next = resultSet.parseValue(p_column, type, p_value, metaData.getScale(p_column));
                        
            if (ExtendedResultSet.isDebugLogging())
            {
                LogUtils2.logDebug(this, "valueChanged", "row="+resultSet.getRow()+" column="+metaData.getColumnName(p_column)+"("+p_column+") prv(object)="+prv +" nxt(input)="+p_value+" nxt(object)="+next+" "+(prv==null?"null":prv.getClass().getName())+"/"+(next==null?"null":next.getClass().getName()));
            }
            /* check cases when an update must be avoided*/
            if (prv!=null || next!=null)
            {
                // An entry that parses equal to the stored value sends no update, though its error
                // mark is still cleared. When both values are null, the whole block is skipped and
                // any shown error stays.
                if (next!=null && next.equals(prv))
                {
                    if (ExtendedResultSet.isDebugLogging())
                        LogUtils2.logDebug(this, "valueChanged", "row="+resultSet.getRow()+" column="+metaData.getColumnName(p_column)+" ingoned tx cause prv == nxt");
                }
                else
                {
                    ((RenderResultSetActivity)activity).updateColumn(name, next);
                    // Visibility is re-evaluated only while an insert or update is pending,
                    // because only then can hide rules see the new value.
                    if (this.isUpdatable() && (resultSet.isInserting() || resultSet.isUpdating()))
                        this.refreshCellVisibility();
                }
            
                p_view.showError(null);
            }
            
        }
        catch (Exception err)
        {
            LogUtils2.log("E", this, "valueChanged", "error", err);
            // showError returns false when the view cannot show the message itself; a toast with
            // the column name is shown instead.
            if (!p_view.showError(err.getMessage()))
                DialogHelper.showToast(activity, name+" : "+err.toString());
        }

    }

    /**
     * @param p_message table name
     * @param value values keyed by table.column
     * @throws SQLException 
     */
    public void updateSoftReferences( String p_message, HashMap value ) throws SQLException
    {
        // Writes go to the current row, so the cursor is moved back to it first.
        resultSet.absolute(currentRow+1);
        LogUtils2.logDebug(this, "updateSoftReferenceFields", "Exist on table "+p_message+" returns "+value);
        for (int i=0;i<columnCount;i++)
        {
            if (resultSet.isColumnEditable(i+1))
            {
                // Map keys take the form table.column; for p_message "orders" and column "id" the
                // key is "orders.id".
                String columnName = p_message+"."+metaData.getColumnName(i+1);

                if (value.containsKey(columnName))
                {
                    String tableName = metaData.getTableName(i+1);
                    // A matching key is written only when the column actually belongs to table
                    // p_message; other matches are only logged.
                    if (tableName.equals(p_message))
                    {
                        // Values are cast to String, so the map must hold strings for the columns
                        // that match.
                        String next = (String)value.get(columnName);
                        resultSet.updateString(i+1,next);
                        LogUtils2.logDebug(this, "updateSoftReferenceFields", "Column "+columnName+" = "+next+" set on row "+resultSet.getRow());
                    }
                    else
                        LogUtils2.logDebug(this, "updateSoftReferenceFields", "Column "+columnName+" not set cause "+p_message+"!="+tableName);
                }
            }
        }
    }

    protected void styleLinkColumn( SqlValueButton button, int column )
            throws SQLException
    {
        /* mark cell as a link*/
        if (rowSource.isColumnLinked(column))
        {
            // Link overrides are looked up by the 0-indexed currentRow, while the listener below
            // gets the 1-indexed row.
            ClickableItem[] links = resultSet.getColumnOverride(currentRow,column);
            
            String value = button.getText().toString();
            
            /* prepare view as a button*/
            if (links!=null && links.length>0 && value.length()>0)
            {
                SpannableString clickable = new SpannableString(value);
                clickable.setSpan(new UnderlineSpan(), 0, clickable.length(), 0);
                button.setText(clickable);        
                button.restorePadding();
                button.setTextColor(Color.WHITE);
                

                // Only the first link's visited state picks the background.
                if (links[0].isVisited())
                    button.setBackgroundResource(talverix.android.market.R.drawable.round_border_link_visited);
                else
                    button.setBackgroundResource(talverix.android.market.R.drawable.round_border_link);
                /* add navigation listener*/
                int row = currentRow+1;
                
                button.setOnClickListener(new LinkChooserListener(this,links,row ));
            }
            else
                button.setCompactPadding();
        }
    }




    /**
     * Creates a chart for the column, falling back to a data row view in card mode
     * or to the column view otherwise.
     *
     * @param column 1-indexed column
     * @return
     * @throws SQLException
     */
    private View createCellView( int column )
        throws SQLException
    {

        
        // Panel size depends on the mode. In card mode it is 66% of the single-row height by the
        // display width, so a 1920-pixel display gives (int)(1152*0.66f)=760. Built result sets
        // use 16sp by the column width. Otherwise the adapter's group index is used when positive,
        // else the multi-row height, by the adapter's maximum width.
        int panelHeight;
        int panelWidth;
        
        if (resultSet.isCardMode())
        {
            panelHeight = (int)(getScreenHeightForSingleRow()*0.66f);
            panelWidth = rowSource.getDisplayWidth();
        }
        else if (resultSet.isBuilt())
        {
            TrimmedTextView tvDummy = new TrimmedTextView(activity);
            int dp16 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, activity.getResources().getDisplayMetrics());
            
            panelHeight = dp16;
            panelWidth = rowSource.getColumnWidth(column-1);
        }
        else
        {
            panelHeight = rowSource.getGroupIndex()>0?rowSource.getGroupIndex():getScreenHeightForMultiRow();
            panelWidth = rowSource.getMaxWidth();
        }
        
        // ChartBase gets a 0-indexed column, unlike the 1-indexed column passed in.
        View view = ChartBase.create(metaData.getHeader(column).getRender(),activity,panelWidth,panelHeight,resultSet,column-1);
        
        // When no chart fits the column's render type, card mode falls back to a DataRowView and
        // other modes to the standard column view.
        if (view==null)
            if (resultSet.isCardMode())
                view = new DataRowView(activity,panelWidth,panelHeight,resultSet,column-1,rowSource.getMaxLabelWidth(),this);
            else
                view = this.getColumnView(column,false).getView();
        return view;
    }

    protected TypedView createCell( int p_column, boolean p_editable )
            throws SQLException
    {
        int columnIndex = p_column-1;
        int miniumHeight =0;
        // A minimum height is computed only for wrap-content columns: the height of one text line
        // plus the vertical padding of a sample text view and of this row.
        if (metaData.hasFixed(p_column)==ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            TrimmedTextView temp = new TrimmedTextView(activity);
            miniumHeight = FontUtils.getTextHeight((int)temp.getTextSize())+temp.getPaddingTop() + temp.getPaddingBottom() + getPaddingTop() + getPaddingBottom();
           
        }
            
        // The image fills the display width in card mode and the column width otherwise; the
        // column counts as required when it is declared columnNoNulls.
        return new BlobImageView(activity,p_column,p_editable,resultSet.isCardMode()?rowSource.getDisplayWidth():rowSource.getColumnWidth(columnIndex),miniumHeight,metaData.isNullable(p_column)==ResultSetMetaData.columnNoNulls, metaData.getAttrFormat(p_column));
    }
    
    /**
     * Handle displays for boolean fields.<br>
     * Editable booleans are rendered as check field, others as image.
     * @param p_column column a boolean type
     * @param p_editable weither the value can be changed
     * @return
     */
    private TypedView createInputView( int p_column, boolean p_editable )
    {
        // p_editable picks the widget: true gives a check field, false a read-only boolean image.
        return p_editable
            ? new CheckField(this,activity,p_column,p_editable,null)
            : new BooleanImageView(activity,p_column);
    }
     
     
    /**
     * Creates a spinner, check or radio field from the column's group list.
     * 
     * @param p_position 1-indexed column
     * @param p_combo true if the value can be changed
     * @return
     */
    private TypedView createListView(
            int p_position,boolean p_combo)
    {
         
        // The first group-list entry decides the widget type, so the list must contain at least
        // one element.
        ArrayList extra = metaData.getGroupList(p_position);
        ChoiceItem masterItem = (ChoiceItem)extra.get(0);
        
        // A combo column becomes a spinner when editable and a plain text cell when read-only;
        // other lists become check or radio fields that carry the edit flag.
        if (masterItem.isCombo())
            return p_combo
                // Combobox with horizontal title                                                  
                ?new SpinnerField(this,activity,p_position,p_combo,extra, StringUtils.stripBreakTags(metaData.getColumnLabel(p_position)),resultSet.isCardMode())
                // readonly?
                :createTextCell(p_position);
        return  
            masterItem.isCheckbox()
                ? new CheckField(this,activity,p_position,p_combo,extra)
                : new RadioField(this,activity,p_position,p_combo,extra);
    }
    
    /**
     * Normal cell 
     * @param p_position
     * @return
     */
    protected SqlTypeTextView createTextCell(int p_position )
    {
        boolean isNumber = ColumnMetadata.isNumericType(metaData.getColumnType(p_position));
        boolean infinity =resultSet.isCardMode();
        
        // Card mode lets the cell fill its parent; other modes use the adapter's width for this
        // column.
        int width = infinity?LinearLayout.LayoutParams.MATCH_PARENT:rowSource.getColumnWidth(p_position-1);

        SqlTypeTextView view = new SqlTypeTextView(activity,width,resultSet.isCardMode(),p_position,isNumber);
        
        // Card mode and built result sets get no click listener. Otherwise only numeric, unlinked,
        // non-writable columns outside header mode get one.
        if (resultSet.isCardMode())
            //nothing to do here
            ;
        else if (resultSet.isBuilt())
        {
            // nothing to do here, render default
        }  // set listener       
        else if (!rowSource.isHeaderMode() && !rowSource.isColumnLinked(p_position) && metaData.isNumeric(p_position) &&
            !resultSet.isColumnWritable(p_position))
            view.setOnClickListener(new RenderResultSetClickListener(this, p_position));
        
        return view;
    }
    
    protected DataEditText createLookupCell(int p_position )
    {
        // Casts the activity, so lookup cells require a RenderResultSetActivity host.
        return new DataEditText(this,(RenderResultSetActivity)activity,
                p_position,
                metaData.getColumnType(p_position),
                metaData.getDisplayWidth(p_position),
                metaData.isNullable(p_position)==ResultSetMetaData.columnNoNulls,
                metaData.getAttrFormat(p_position)
                ,resultSet);
    }

    /**
     * @param p_column 1-indexed column
     * @return a map button
     */
    protected MapLinkButton createBlobCell(int p_column)
    {
        return new MapLinkButton(activity,p_column);
    }

    /**
     * True if the result set has no parser and is not in grid mode.
     * @return
     */
    private boolean isUpdatable()
    {
    	// Parsed or grid result sets are never updatable, so hide-rule visibility is refreshed
    	// only for the others.
    	return !resultSet.hasParser() && !resultSet.isGridMode();
    }


    /**
     * Shows or hides chart and data row cells whose column has a hide rule
     * depending on the current row.
     */
    private void refreshCellVisibility() throws SQLException
    {
        // Only chart or data-row cells with a hide rule are toggled; each must sit directly inside
        // a LinearLayout row.
        for( int j=0;j<columnCount;j++ )
        {
            if (resultSet.isColumnEditable(j+1) )
            {
                View v = columnViews[j];
                
                if( metaData.hasHideRule(j+1) && ( v instanceof DataRowView || v instanceof ChartBase ) )
                {
                    boolean hideHeader = metaData.isHeaderDisabled(j+1,resultSet);
                        
                    LinearLayout tabRow = (LinearLayout)v.getParent();
                    
                    toggleVisibility(tabRow, hideHeader);
                }
            }
        }
    }

    /**
     * @param p_layout
     * @param p_hideHeader
     */
    private void toggleVisibility( LinearLayout p_layout, boolean p_hideHeader )
    {
        // Expects the row's parent to hold a tab group as its first child, with an ImageView as
        // the tab's second child. Hiding sets the row to GONE and shows the tab; showing does the
        // reverse. The image is disabled in both cases.
        ViewGroup headerTabRow = (ViewGroup)p_layout.getParent();
        ViewGroup tab = (ViewGroup)headerTabRow.getChildAt(0);
        ImageView enable = (ImageView)tab.getChildAt(1);
        enable.setEnabled(false);
        p_layout.setVisibility(p_hideHeader?View.GONE:View.VISIBLE);
        tab.setVisibility(!p_hideHeader?View.VISIBLE:View.GONE);
    }
    
    
    
    
}
