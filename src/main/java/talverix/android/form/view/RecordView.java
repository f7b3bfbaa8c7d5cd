/*
 * Builds the single-record view of a result-set row in one of two modes. With a parser,
 * isUpdatable builds a form from the parser's object definition. Each tab there becomes a
 * collapsible panel holding column widgets on a weighted grid or a list of the tab's own result
 * set. Without a parser, refreshCellVisibility stacks a header and value cell for each editable
 * column, and renderRow then loads the current row into them. The layout is built on the first
 * renderRow call, and pending DataEditText edits are committed when the window loses focus.
 */
package talverix.android.form.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.blobview.DataEditText;
import talverix.android.blobview.SqlTypeTextView;
import talverix.android.blobview.SqlValueButton;
import talverix.android.blobview.StarTooltipView;
import talverix.android.blobview.TrimmedTextView;
import talverix.android.blobview.TypedView;
import talverix.android.chart.ChartBase;
import talverix.android.chart.DataRowView;
import talverix.android.font.ListViewUtils;
import talverix.android.font.StringUtils;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.olap.view.ResultSetAdapter;
import talverix.android.soap.parsers.objects.definition.Column;
import talverix.android.soap.parsers.objects.definition.ColumnList;
import talverix.android.soap.parsers.objects.definition.ObjectDefinition;
import talverix.android.soap.parsers.objects.definition.Tab;
import talverix.android.util.ColorUtils;
import talverix.android.util.device.DeviceInfo;

import java.sql.SQLException;
import java.util.ArrayList;

public class RecordView extends AbstractResultRowView {

    /**
     * Reads resultSet, columnCount and columnViews right after super returns, so the superclass
     * constructor must have set them by then.
     */
    public RecordView(Activity activity, ResultSetAdapter rowSource, int position) throws SQLException {
        super(activity, rowSource, position);

        setOrientation(LinearLayout.VERTICAL);

        setPadding(5, 5, 5, 5);

        // Tiles the background bitmap in both directions rather than stretching a single copy over
        // the whole view.
        BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.background_channels));
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        setBackgroundDrawable(bd);

        // Form mode does no cell setup here; its widgets are created later, when renderRow first
        // calls isUpdatable.
        if (resultSet.hasParser()) {
            LogUtils2.logDebug(this, "init", "build class");
        } else {
            for (int i = 0; i < columnCount; i++) {
                // Result-set columns are 1-based while columnViews is 0-based, so column i + 1
                // matches cell i.
                if (resultSet.isColumnEditable(i + 1)) {
                    final View cell = columnViews[i];
                    // Only editable SqlTypeTextView cells get setMaxWidth(-1, false); other view
                    // types keep their default width.
                    if (cell instanceof SqlTypeTextView) {
                        ((SqlTypeTextView) cell).setMaxWidth(-1, false);
                    }
                }
            }
        }
    }

    /**
     * Committing on focus loss pushes edits still held in DataEditText widgets into the data
     * before another window takes the focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus) {
            // With zero rows there is nothing to commit, so both modes are skipped.
            if (resultSet.getRowCount() > 0) {
                if (resultSet.hasParser()) {
                    if (ExtendedResultSet.isDebugLogging()) {
                        LogUtils2.logDebug(this, "onWindowFocusChanged",
                                "check if changes are commited on Form EditText");
                    }
                    // Form mode finds its editors through the definition's renderer list rather
                    // than columnViews; grid mode walks columnViews directly.
                    final ObjectDefinition d = resultSet.getParser().getResultMeta();
                    for (TypedView rend : (ArrayList<TypedView>) d.getRenderers()) {
                        if (rend instanceof DataEditText) {
                            final DataEditText det = (DataEditText) rend;
                            det.commitChanges();
                        }
                    }
                } else {
                    if (ExtendedResultSet.isDebugLogging()) {
                        LogUtils2.logDebug(this, "onWindowFocusChanged",
                                "check if changes are commited on Grid EditText");
                    }
                    for (int i = 0; i < columnViews.length; i++) {
                        final View v = columnViews[i];
                        if (v instanceof DataEditText) {
                            final DataEditText det = (DataEditText) v;
                            det.commitChanges();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the layout on the first call only, then refreshes cell values. In form mode nothing
     * is refreshed here, because values are set while the form is built.
     */
    @Override
    protected void renderRow(int position) throws SQLException {
        if (ExtendedResultSet.isDebugLogging()) {
            LogUtils2.logDebug(this, "updateView", "updating position " + position + "/" + resultSet.getRowCount());
        }
        // An empty child list is the "not built yet" signal. isUpdatable always adds a container,
        // so it runs once. refreshCellVisibility adds one child per editable column, so with no
        // editable columns it runs again on every call.
        if (getChildCount() == 0) {
            if (resultSet.hasParser()) {
                isUpdatable();
            } else {
                refreshCellVisibility();
            }
        }

        // Form widgets received their values inside isUpdatable, so this branch only logs.
        if (resultSet.hasParser()) {
            LogUtils2.logDebug(this, "updateView", "update form position " + position + " using formauto layout init");
        } else {
            // Cells are disabled while a row is being inserted or when the result has no rows. For
            // example, not inserting with 3 rows leaves cells enabled. With zero rows, values are
            // not loaded either.
            final boolean isInserting = resultSet.isRowInserted();
            final boolean isNewRecord = resultSet.getRowCount() == 0;

            for (int i = 0; i < columnCount; i++) {
                if (resultSet.isColumnEditable(i + 1)) {
                    final View view = columnViews[i];
                    view.setEnabled(!isInserting && !isNewRecord);

                    if (!isNewRecord) {
                        // Dispatches on view type. Typed cells read the current row, and link
                        // buttons are then restyled using the 1-based column index. Data-row views
                        // rebuild themselves. Any other view is cast to ChartBase, so a view of
                        // another type here throws ClassCastException.
                        if (view instanceof TypedView) {
                            final TypedView cell = (TypedView) view;
                            cell.setValue(resultSet);
                            if (view instanceof SqlValueButton) {
                                styleLinkColumn((SqlValueButton) view, i + 1);
                            }
                        } else if (view instanceof DataRowView) {
                            final DataRowView drv = (DataRowView) view;
                            drv.rebuild();
                        } else {
                            ((ChartBase) view).loadSeries();
                            view.invalidate();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the parser-driven form in one vertical container. Each tab becomes a collapsible
     * panel, and the tab's content type chooses what fills the panel body.
     */
    @SuppressWarnings("deprecation")
    protected void isUpdatable() throws SQLException {
        LogUtils2.logDebug(this, "__makeFormLayout", "Building form");
        // Orientation is read once, so the form keeps the layout of the orientation it was built
        // in.
        final boolean isLandscape = DeviceInfo.isLandscape(activity.getWindowManager());

        final ObjectDefinition def = resultSet.getParser().getResultMeta();

        final LinearLayout dataPanels = new LinearLayout(activity);
        dataPanels.setOrientation(LinearLayout.VERTICAL);
        dataPanels.setGravity(Gravity.CENTER_VERTICAL);
        addView(dataPanels, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout currentHorizontalLayout = null;
        int currentRowId = -1;
        for (Tab tab : (ArrayList<Tab>) def.getTabs()) {
            // in landscape, tabs of the same row are placed side by side
            if (isLandscape && (currentRowId == -1 || currentRowId != tab.getRow())) {
                // A new horizontal strip starts whenever a tab's row differs from the previous
                // tab's. Tabs of one row therefore share a strip only if they arrive
                // consecutively.
                currentRowId = tab.getRow();
                currentHorizontalLayout = new LinearLayout(activity);
                currentHorizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                currentHorizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
                dataPanels.addView(currentHorizontalLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }

            final LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);

            // In landscape each tab gets width 0 and a weight of its colspan over the tab count of
            // its row. For example, colspan 2 in a row of 4 tabs gives 0.5. In portrait the panels
            // simply stack.
            if (isLandscape) {
                currentHorizontalLayout.addView(
                        createCollapsibleRow(layout, tab.getTitle(), false),
                        new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, tab.getColspan() / (float) def.countTabsInRow(currentRowId)));
            } else {
                dataPanels.addView(createCollapsibleRow(layout, tab.getTitle(), false), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }

            // Content type 1 lays out column widgets, 2 embeds a list of the tab's own result set,
            // and any other value shows a "..." placeholder.
            switch (tab.getContentType()) {
                case 1: {

                    final ColumnList columns = tab.getColumns();

                    LinearLayout currentRowLayout = null;
                    int lastLine = -1;

                    for (Column column : (Iterable<Column>) columns) {

                        // Columns are grouped into horizontal lines by row number; as with tabs, a
                        // new line starts whenever the row changes between consecutive columns.
                        if (lastLine == -1 || lastLine != column.getRow()) {
                            lastLine = column.getRow();
                            currentRowLayout = new LinearLayout(activity);
                            currentRowLayout.setPadding(4, 2, 4, 2);
                            currentRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                            currentRowLayout.setGravity(Gravity.CENTER_VERTICAL);
                            // The line's height weight comes from its first column only. A rowspan
                            // of 1 just wraps content. Otherwise the height is 0 with weight
                            // rowspan over the total row count, e.g. rowspan 2 of 4 rows gives
                            // 0.5.
                            final float spanOver = column.getRowspan() / (float) columns.countRows();
                            if (column.getRowspan() == 1) {
                                layout.addView(currentRowLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            } else {
                                layout.addView(currentRowLayout, new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,
                                        spanOver));
                            }
                        }

                        // Stays -1 when the result set has no column of this name, and the widget
                        // factories below then receive -1 as the index.
                        int column_index = -1;

                        if (resultSet.hasColumn(column.getName())) {
                            column_index = resultSet.findColumn(column.getName());
                            // column.setValue receives the table name reported for the matched
                            // column, not a cell value.
                            column.setValue(metaData.getTableName(column_index));
                        }

                        TypedView typedView = null;
                        View view = null;

                        // Type 100 becomes a label with break tags stripped, and 110, 120 and 260
                        // become empty TextViews. Types 210, 220 and 270 get a disabled widget
                        // from getColumnView, 350 gets a StarTooltipView, and every other type
                        // gets an enabled widget from getColumnView.
                        switch (column.getType()) {
                            case 100: {
                                final TextView spacerView = new TextView(activity);
                                spacerView.setGravity(Gravity.CENTER_VERTICAL);
                                spacerView.setText(StringUtils.stripBreakTags(metaData.getColumnLabel(column_index)));
                                view = spacerView;
                            }
                                break;

                            case 110:
                            case 120:
                            case 260:
                                view = new TextView(activity);
                                break;

                            case 200:
                            case 230:
                            case 240:
                            case 250:
                                typedView = getColumnView(column_index, true);
                                view = typedView.getView();
                                break;

                            case 210:
                                typedView = getColumnView(column_index, true);
                                typedView.setEnabled(false);
                                view = typedView.getView();
                                break;

                            case 220:
                            case 270:

                                typedView = getColumnView(column_index, true);
                                typedView.setEnabled(false);
                                view = typedView.getView();
                                break;

                            case 350: {
                                typedView = new StarTooltipView(activity, column_index);
                                view = typedView.getView();
                            }
                                break;

                            default:
                                typedView = getColumnView(column_index, true);
                                view = typedView.getView();
                                break;
                        }

                        LogUtils2.logDebug(this, "__makeFormLayout", "Added column " + column.getName() + " render="
                                + typedView +
                                " view=" + view);

                        // Only a view that itself implements TypedView gets the current value and
                        // is registered as the column's renderer, and only once the cursor is past
                        // before-first.
                        if (!resultSet.isBeforeFirst() && view instanceof TypedView) {
                            typedView = (TypedView) view;
                            typedView.setValue(resultSet);

                            column.setRender(typedView);
                        }

                        // Align 1 right-aligns and 2 centres a text view; any other value keeps
                        // the view's own gravity.
                        if (view instanceof TextView) {
                            final int align = column.getAlign();
                            switch (align) {
                                case 1:
                                    ((TextView) view).setGravity(Gravity.RIGHT);
                                    break;
                                case 2:
                                    ((TextView) view).setGravity(Gravity.CENTER);
                                    break;

                                default:
                                    break;
                            }
                        }
                        // The width weight is the column's colspan over the colspans summed across
                        // its line, e.g. colspans 1 and 3 give weights 0.25 and 0.75.
                        final float weight = column.getColspan() / (float) columns.sumColspansInRow(lastLine);
                        currentRowLayout.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
                    }

                }
                    break;

                case 2: {

                    // Caching is switched off on the tab's result set before the adapter wraps it.
                    tab.getResultSet().setUseCache(false);

                    final ResultSetAdapter resultsetAdapter = new ResultSetAdapter(
                            app,
                            activity,
                            tab.getResultSet(),
                            false,
                            false,
                            false,
                            true);


                    final ListView list = new ListView(activity);

                    final LinearLayout l2 = new LinearLayout(activity);
                    l2.setOrientation(LinearLayout.VERTICAL);

                    l2.addView(resultsetAdapter.buildHeaderView(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                    l2.addView(list, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                    // Header row and list share one vertical container inside a
                    // HorizontalScrollView, so they scroll sideways together and their columns
                    // stay aligned.
                    final HorizontalScrollView hsv = new HorizontalScrollView(activity);
                    hsv.addView(l2, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                    layout.addView(hsv, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                    list.setAdapter(resultsetAdapter);
                    // Runs after setAdapter, so the list already has its adapter when its height
                    // is set to fit inside the scrolling form.
                    ListViewUtils.setListViewHeightBasedOnChildren(list);

                }
                    break;

                default: {
                    final TextView errorOption = new TextView(activity);
                    errorOption.setText("...");
                    layout.addView(errorOption, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                    break;
            }
        }
    }

    /**
     * Builds the grid-mode layout. Each editable column becomes a container holding its header
     * cell and value view, appended to this view in column order.
     */
    protected void refreshCellVisibility() {
        // Repeats the constructor's tiled background when the metadata asks for one, loading the
        // bitmap through the app's resources.
        if (metaData.hasBackground()) {
            final BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(app.getResources(),
                    R.drawable.background_channels));
            bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            setBackgroundDrawable(bd);
        }

        final boolean matchParent;
        // Stays -1 in the stacked case, where addCell passes it on as both the header's maximum
        // width and its layout width.
        int cellWidth = -1;
        // An editable (SQLite) result, which uses the wide layout, that is not in orientation 1
        // keeps cells at natural width and stacks them vertically. Otherwise headers use the row source's label width, with header and value side by
        // side.
        if (app.isSqliteResult(resultSet)
                && activity.getWindowManager().getDefaultDisplay().getOrientation() != 1) {
            matchParent = false;
        } else {
            cellWidth = rowSource.getMaxLabelWidth();
            matchParent = true;
        }

        for (int i = 0; i < columnCount; i++) {
            if (resultSet.isColumnEditable(i + 1)) {

                final LinearLayout layout = new LinearLayout(activity);
                // Link columns always stack header above value, even when other columns sit side
                // by side.
                if (!matchParent || metaData.hasLink(i + 1)) {
                    layout.setOrientation(LinearLayout.VERTICAL);
                } else {
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                }

                final View view = columnViews[i];
                if (view instanceof TypedView) {
                    final TypedView typedView = (TypedView) view;

                    // Column kind 1 shows only the value at label width, with no header cell. Link
                    // columns put a header over a label-width value. Other columns pair a header
                    // at cellWidth with a value filling the rest; in the stacked case -1 equals
                    // MATCH_PARENT, so the header spans the row.
                    if (metaData.getColumnKind(i + 1) == 1) {
                        typedView.setWidth(rowSource.getMaxLabelWidth());
                        layout.addView(view, rowSource.getMaxLabelWidth(), LayoutParams.MATCH_PARENT);
                    } else if (metaData.hasLink(i + 1)) {
                        addCell(i, layout, rowSource.getMaxLabelWidth());
                        typedView.setWidth(rowSource.getMaxLabelWidth());
                        layout.addView(view, rowSource.getMaxLabelWidth(), LayoutParams.MATCH_PARENT);
                    } else {
                        addCell(i, layout, cellWidth);
                        typedView.setWidth(-1);
                        layout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    }

                    // Colours alternate by column index, even on presetColor02 and odd on
                    // presetColor03. Skipped non-editable columns still advance the index, so two
                    // visible neighbours can share a colour.
                    if (i % 2 == 0) {
                        layout.setBackgroundColor(ColorUtils.presetColor02);
                    } else {
                        layout.setBackgroundColor(ColorUtils.presetColor03);

                    }
                } else if (view instanceof DataRowView) {
                    // Non-typed views get a collapsible header instead, sized -1 by -2, which are
                    // MATCH_PARENT and WRAP_CONTENT. DataRowView bodies keep the plain body
                    // background, and other views pass asImage true for the rounded header
                    // background.
                    layout.addView(
                            createCollapsibleRow(view, metaData.getColumnLabel(i + 1), false),
                            -1, -2);

                } else {
                    layout.addView(
                            createCollapsibleRow(view, metaData.getColumnLabel(i + 1), true),
                            -1, -2);
                }
                addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Wraps body in a container under a header holding a bold title and a collapse icon. Clicking
     * the icon hides or shows that container through HeaderToggleListener. asImage only replaces
     * the container's background.
     */
    public LinearLayout createCollapsibleRow(View body, String headerText, boolean asImage) {
        final LinearLayout layout = new LinearLayout(activity);

        layout.setBackgroundResource(talverix.android.market.R.drawable.single_row_body);
        if (asImage) {
            layout.setBackgroundResource(talverix.android.market.R.drawable.border_round_header_close);
        }

        // In landscape the body fills its parent's height, so panels placed side by side in one
        // strip stretch to the same height.
        layout.addView(body,
                -1,
                DeviceInfo.isLandscape(activity.getWindowManager())
                        ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT);

        // The common_2dp dimension, converted to pixels and truncated to int, pads the returned
        // root on every side.
        final int defaultRowHeight2dp = (int) getResources().getDimension(R.dimen.common_2dp);

        final TextView tv = new TextView(activity);
        // The header text is parsed as HTML and flattened with toString, so its tags are dropped
        // and only their text remains.
        tv.setText(Html.fromHtml(headerText).toString());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        final LinearLayout header = new LinearLayout(activity);
        final ImageView imageView = new ImageView(activity);

        imageView.setImageResource(talverix.android.market.R.drawable.single_row_header_icon_collapse);

        // The toggle receives the body container and the header rather than root, so a collapsed
        // panel still shows its header.
        imageView.setOnClickListener(new HeaderToggleListener(this, layout, header));

        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        // Zero width with weight 1 gives the title all the spare width, pushing the icon to the
        // right edge.
        final android.widget.LinearLayout.LayoutParams lp1 = new android.widget.LinearLayout.LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1f);

        final android.widget.LinearLayout.LayoutParams lp2 = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        header.setBackgroundResource(talverix.android.market.R.drawable.single_row_header);

        header.addView(tv, lp1);
        header.addView(imageView, lp2);

        final LinearLayout root = new LinearLayout(activity);

        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(
                defaultRowHeight2dp,
                defaultRowHeight2dp,
                defaultRowHeight2dp,
                defaultRowHeight2dp);

        root.addView(header,
                -1,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

        root.addView(layout,
                -1,
                DeviceInfo.isLandscape(activity.getWindowManager())
                        ? LayoutParams.FILL_PARENT
                        : LayoutParams.WRAP_CONTENT);

        return root;
    }
    /**
     * Puts the column's header cell into layout, capped at and sized to cellWidth. Each
     * headerViews entry used here must be a TrimmedTextView, or the cast throws.
     */
    private void addCell(int columnIndex, LinearLayout layout, int cellWidth) {
        final TrimmedTextView cell = (TrimmedTextView) headerViews[columnIndex];
        cell.setMaxWidth(cellWidth, true);
        layout.addView(cell, cellWidth, LayoutParams.MATCH_PARENT);
    }

}
