/*
 * A vertical row view that redraws one result-set row each time renderRow runs. It first removes
 * what the previous render added, then builds a horizontal body. The body holds an optional delete
 * or insert icon and the cached column views, with group-title rows above it when range styles
 * apply and a chart panel below it when the row is selected. The superclass creates the column
 * views once and they are reused for every row, so each is detached from its old parent before it
 * is added again. Styling depends on header mode, row visibility, column writability and whether
 * the row recorded an error.
 */
package talverix.android.form.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.chart.ChartBase;
import talverix.android.chart2.ChartPanel;
import talverix.android.olap.view.ResultSetAdapter;
import talverix.android.blobview.DataEditText;
import talverix.android.blobview.SqlTypeTextView;
import talverix.android.blobview.SqlValueButton;
import talverix.android.blobview.TrimmedTextView;
import talverix.android.blobview.TypedView;
import talverix.android.log.LogUtils2;
import talverix.android.market.R;
import talverix.android.util.ColorUtils;

import java.sql.SQLException;

/**
 * Renders a row of a result set into a view.
 * 
 */
public class ResultRowView extends AbstractResultRowView
{

    /**
     * @param p_context
     * @param p_adapter
     * @param p_rowcount row to render
     */
    public ResultRowView(
            Activity p_context,
            ResultSetAdapter p_adapter, int p_rowcount )
        throws SQLException
    {
		// The superclass constructor renders the first row before this orientation is set.
		super(p_context,p_adapter,p_rowcount);

        setOrientation(LinearLayout.VERTICAL);
    }
    
    /**
     * Renders the current row: an optional delete icon, group titles,
     * the column views and a chart when the row is selected.
     *
     * @param rowIndex current row
     */
    protected void renderRow(int rowIndex) throws SQLException
    {
        // clear views that were added at last data render
        this.clearViews(this,0);
            
        // detach column views that are still attached to a parent
        for (View view : columnViews)
        {
            // Cached column views are reused, and ViewGroup.addView throws when a child already
            // has a parent, so leftover attachments are removed here.
            if (view!=null && view.getParent()!=null)
            {
                ((ViewGroup)view.getParent()).removeView(view);
                LogUtils2.logWarning(this, "updateView", "View col["+view+"] still attached to "+this);
            }
        }
        
        // With no rows the view stays empty after clearing.
        if (resultSet.getRowCount()==0)
            return;
        
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        
        // The parity background is applied only outside header mode, without header tags, and when
        // canDelete is false for the current sqlite role.
        if (!rowSource.isHeaderMode()  && !metaData.hasHeaderTags() && !resultSet.canDelete(app.getPolicy().hasRole("sqlite")))
            setRowBackground(layout, rowIndex);
        
        // A deleted row shows only the deleted marker and none of its column views.
        if (resultSet.rowDeleted())
        {
            ImageView deleteIcon = new ImageView(activity);
            deleteIcon.setImageResource(R.drawable.ic_list_resultset_deleted);
            layout.addView(deleteIcon,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            addView(layout);
        }
        else
        {
            boolean editable = true;
              /* show delete button on left side*/
            if (resultSet.canUpdate(app.getPolicy().hasRole("sqlite")))
            {
                LinearLayout deleteLayout = new LinearLayout(activity);
                deleteLayout.setGravity(Gravity.CENTER_VERTICAL);
                ImageView deleteIcon = new ImageView(activity);
                // The row count ignores a pending insert, so a single row that is being inserted
                // shows the inserted icon. Otherwise the delete action is offered only when the
                // row is not deleted and its rowid is non-zero.
                if ((resultSet.getRowCount()-(resultSet.isInserting()?1:0))> 0)
                {
                    editable = !resultSet.rowDeleted() && (resultSet.getInt("rowid")!=0);
                    if (editable)
                    {
                        deleteIcon.setImageResource(R.drawable.ic_list_resultset_delete);
                        // The 0-indexed rowIndex is stored in the listener's column field.
                        deleteIcon.setOnClickListener(new DeleteClickListener(this,rowIndex));
                    }
                    else
                        deleteIcon.setImageResource(R.drawable.ic_list_resultset_delete_empty);
                }
                else
                    deleteIcon.setImageResource(R.drawable.ic_list_resultset_inserted);
                deleteLayout.addView(deleteIcon,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    layout.addView(deleteLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            // A row with a recorded exception keeps its edit fields disabled, even when the delete
            // check passed.
            editable = editable && (resultSet.getException(rowIndex+1)==null);
            
            LinearLayout groupLayout = null;
            boolean valueFound = false;
            // Stays true until the first typed column is added, and is never true with range
            // styles; it controls the first column's read-only colour and its time-series weight.
            boolean firstIsColumn = !metaData.hasRangeStyles();
            
            /* add columns*/
            for (int j=0;j<columnCount;j++)
            {
                /* Render group titles */
                if( metaData.hasRangeStyles() && resultSet.isRowBreak(j + 1) )
                {
                    // Indent is the span count minus one, floored at 0; a span count of 3 gives a
                    // left padding of 4+2*16=36.
                    int indent = metaData.getSpanCount(j + 1) - 1;
                    if( indent < 0 )
                        indent = 0;
                    
                    ImageView image = new ImageView(activity);
                    image.setPadding(4 + indent * 16, 2, 0, 2);
                    image.setImageResource(R.drawable.resultset_group_break);
                    LinearLayout groupRow = new LinearLayout(activity);
                    groupRow.addView(image);
                    boolean lasted = false;
                    // consecutive columns with the same span count share one group row
                    
                    do
                    {
                        SqlTypeTextView title = new SqlTypeTextView(activity, j + 1);
                        title.setValue(resultSet);
                        int count = metaData.getSpanCount(j + 1);
                        title.setPadding(2, 2, 2, 2);
                        
                        // Consecutive columns with the same span count share one group row. With
                        // spans 2,2,1 starting at j=0, the first title gets a fixed width of
                        // 4+column width and j becomes 1. The second title then wraps its content
                        // and the loop ends.
                        lasted = count == metaData.getSpanCount(j + 2);
                        
                        if( lasted )
                        {
                            groupRow.addView(title, 4+rowSource.getColumnWidth(j), LinearLayout.LayoutParams.WRAP_CONTENT);
                            
                        }
                        else
                        {
                            groupRow.addView(title);
                        }
                        if( lasted )
                            j++;
                    }
                    while( lasted );
                    {
                        LinearLayout line = new LinearLayout(activity);
                        line.setBackgroundResource(R.drawable.line_separator_groups);
                        
                        // The bordered group container is created lazily at the first group break;
                        // each group row is followed by a separator line.
                        if( groupLayout == null )
                        {
                            groupLayout = new LinearLayout(activity);
                            groupLayout.setOrientation(LinearLayout.VERTICAL);
                            groupLayout.setBackgroundResource(R.drawable.border_round_title_group);
                        }
                        groupLayout.addView(groupRow);
                        groupLayout.addView(line);
                    }
                    
                }
                /* Render fields as columns*/
                if( resultSet.isColumnEditable(j+1) )
                {
                    View columnView = columnViews[j];
                    if (columnView instanceof TypedView)
                    {
                        int columnSize = rowSource.getColumnWidth(j);
                        TypedView view = (TypedView)columnView;
                        // Type-specific preparation: text cells are capped at the column width,
                        // edit fields follow the row's editable state, and linked value buttons
                        // lose their background.
                        if (view instanceof SqlTypeTextView)
                            ((SqlTypeTextView)view).setMaxWidth(columnSize,false);
                        else if (view instanceof DataEditText)
                            ((DataEditText)view).setEnabled(editable);
                        else if (view instanceof SqlValueButton && rowSource.isColumnLinked(j+1))
                            columnView.setBackgroundResource(0);
                        
                        // isRowVisible for this row decides between the highlighted and the plain
                        // rendering below.
                        boolean changed =resultSet.isRowVisible(rowIndex); 
                        if (rowSource.isHeaderMode())
                        {
                            if (changed)
                            {
                                // In header mode, once any column in the row has a non-null value,
                                // this column and all later ones get contrast colours. Non-text
                                // views are replaced by a new text view, so the cached view is not
                                // added.
                                if (!valueFound && resultSet.getObject(j+1)!=null)
                                    valueFound = true;
                                if (valueFound)
                                {
                                    if (!(columnView instanceof SqlTypeTextView) )
                                    {
                                        TrimmedTextView tv = new TrimmedTextView(activity);
                                        columnView=tv;
                                        tv.setMaxWidth(columnSize,false);
                                        if (metaData.isNumeric(j+1))
                                            tv.setGravity(Gravity.RIGHT);
                                    }

                                    columnView.setBackgroundColor(ColorUtils.pickContrastColor(ColorUtils.parseColorOrWhite(metaData.getBackground(j+1))));
                                    ((TextView)columnView).setTextColor(ColorUtils.pickContrastColor(ColorUtils.parseColorOrWhite(metaData.getForeground(j+1))));
                                }
                                TextView text = (TextView)columnView;
                                
                                /* Render formatted decimal*/ 
                                if (metaData.isNumeric(j+1))
                                {
                                    String formatted = resultSet.getFormattedString(j+1);
                                    // An empty or null formatted value is shown as a single space.
                                    if (formatted==null || formatted.length()==0)
                                        formatted = " ";
                                    text.setText(formatted);                    
                                }
                                else
                                    text.setText(resultSet.getString(j+1)+ " " );
                            }
                            else
                            {
                                // Plain text views are painted black before taking their value;
                                // edit fields keep their own background.
                                if ((columnView instanceof TextView) && !(columnView instanceof EditText) )
                                    columnView.setBackgroundColor(Color.BLACK);
                                
                                view.setValue(resultSet);
                            }
                        }
                        else
                        {
                            // Outside header mode only the first typed column, when read-only and
                            // without range styles, gets presetColor01. Rows that pass
                            // isRowVisible get dark grey with white text.
                            if( firstIsColumn && !resultSet.isColumnWritable( j+1 ) )
                            {
                                columnView.setBackgroundColor( ColorUtils.presetColor01);
                            }
                            
                            if( changed )
                            {
                                columnView.setBackgroundColor(Color.DKGRAY);
                                ((TextView)columnView).setTextColor(Color.WHITE);
                            }
                            view.setValue(resultSet);
                        }
                        
                        int height = LinearLayout.LayoutParams.MATCH_PARENT;
                        // Edit fields in an editable adapter wrap their height; every other cell
                        // fills the row height.
                        if (rowSource.canEdit() && columnView instanceof DataEditText)
                            height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        /* add resultset*/
                        if (rowSource.getVisibleColumnCount()>1)
                        {
                        
                            // With more than one visible column, each cell takes its column width.
                            // The first column of a time series instead takes the remaining space
                            // with weight 1. A single visible column fills the width.
                            if (firstIsColumn)
                            {
                                
                                if( resultSet.hasTimeSeries() )
                                {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 1);

                                    layout.addView(columnView, params);
                                }
                                else
                                {
                                    layout.addView(columnView,columnSize,height );
                                }
                            }
                            else
                                layout.addView(columnView,columnSize,height);
                        }
                        else
                            layout.addView(columnView,LinearLayout.LayoutParams.MATCH_PARENT,height);
                        // Link styling is skipped for rows that are rendered highlighted.
                        if( !changed && ( columnView instanceof SqlValueButton ) )
                            styleLinkColumn((SqlValueButton)columnView, j+1);
                        firstIsColumn = false;
                    }
                    else
                    {
                        ((ChartBase)columnView).loadSeries();
                        // Non-typed column views are treated as charts: their series are loaded
                        // and they fill the row width.
                        layout.addView(columnView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                }
            }
            /* add header group row*/
            if (groupLayout!=null)
                addView(groupLayout,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            /* add body*/
            addView(layout,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            
            /* view chart if row is set up for selection */
            if( resultSet.isRowSelected(rowIndex+1) )
                addView(createChartPanel(rowIndex+1),LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT );
        }
    }
    
    /**
     * Creates a chart panel for the given row of the result set.
     * Errors while filling the panel are printed and an unfilled panel is returned.
     */
    private LinearLayout createChartPanel(int p_column)
    {
        ChartPanel panel = new ChartPanel((RenderResultSetActivity)activity);
        try
        {
            // p_column is the 1-indexed row passed from renderRow. Any exception is printed, and
            // the panel is returned without data.
            panel.setResultSet(resultSet,p_column);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return panel;
    }


    /**
     * Removes all children recursively, keeping adapter views and typed views intact.
     *
     * @param p_parent
     * @param p_level nesting level
     */
    private void clearViews(ViewGroup p_parent,int p_level)
    {
        // Children are copied first because removing them while walking live indices would shift
        // positions and skip views.
        View[] children = new View[p_parent.getChildCount()];
        for (int i=0;i<children.length;i++)
            children[i] = p_parent.getChildAt(i);
        
        for (int i=0;i<children.length;i++)
        {
            if (children[i] instanceof ViewGroup)
            {
                ViewGroup newParent = (ViewGroup)children[i];
                // Adapter views and typed views are neither cleared nor removed. Cached column
                // views among them are detached later by renderRow's loop over columnViews.
                if (newParent instanceof AdapterView || newParent instanceof TypedView)
                    continue;
                clearViews(newParent, p_level +1);
                // Nested groups are emptied and then removed from p_parent, like children that are
                // not groups.
                newParent.removeAllViews();
                p_parent.removeView(newParent);
            }
            else
                p_parent.removeView(children[i]);
        }
    }
}
