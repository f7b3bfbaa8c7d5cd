/*
 * Draws a zoomable time-series chart for one row of an ExtendedResultSet, overlaying any other
 * rows listed in the result set's "trends_compare_checked" attribute and labelling each overlay in
 * a legend. onSizeChanged turns the dp margins into pixels and sets the plot size, then
 * updateLayout derives the x/y scales and date label spacing. onDraw recomputes the value range on
 * every frame, clips to the plot, and draws the axes, series, value labels, grouping tabs and fit
 * text. Screen positions map to times through zoomMatrix and its inverse, which setVisibleRange
 * sets. A tap handled by selectTabAt starts a GroupingTask that regroups and reloads the data in
 * the background; updateLayout, drawTabs and selectTabAt read state that setResultSet provides, so
 * it has to run first.
 */
package talverix.android.chart2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region.Op;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.AsyncTask;

import talverix.android.chart3.Axis;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Time series view
 */
public class TrendView extends ChartView implements Observer {

    /**
     * Only used halved (15 / 2 = 7 by integer division) to lift the date labels above the bottom
     * edge of the view.
     */
    private int labelPadding = 15;

    /**
     * Gap between date labels in dp; the constructor converts it to labelGap in pixels.
     */
    private int labelGapDp = 10;

    /**
     * Time span between two consecutive x-axis labels, in the same units as times; set by
     * updateLayout.
     */
    private float labelStep;

    /**
     * Number of label slots that fit across the plot; drawXAxis draws labels 1 to labelCount - 1.
     */
    private int labelCount;

    /**
     * Top and bottom margins in dp; onSizeChanged converts them into topPx and bottomPx.
     */
    private int marginTopDp = 50;

    private int marginBottomDp = 20;

    private int topPx;

    private int bottomPx;

    /**
     * Tab geometry in dp, converted once to the pixel fields in the constructor.
     */
    private final int TAB_WIDTH_DP = 35;

    private final int TAB_LEFT_DP = 25;

    private final int TAB_TOP_DP = 10;

    private final int TAB_PADDING_DP = 4;

    private final int TAB_SIZE_DP = 20;

    /**
     * Fitting choice kept for callers through setFitting and the getters; onDraw takes its fitting
     * mode from result set attributes.
     */
    private int fitting = 1;

    private int fittingAux = 1;

    private int labelGap;

    /**
     * Pixel width of one date label ("0000-00-00" in labelPaint), used to work out how many labels
     * fit.
     */
    private int dateLabelWidth;

    private int tabWidth;

    private int tabLeft;

    private int tabTop;

    private int tabPadding;

    private int tabSize;

    private int textSize;

    private Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint legendPaint;

    /**
     * Converts dp values to pixels for all layout sizes.
     */
    private talverix.android.util.device.DeviceInfo dimens;

    private boolean buttonsVisible = true;

    /**
     * True only when the last tap switched to a different tab; the selected tab is then drawn with
     * a radial glow.
     */
    private boolean tabGlow = false;

    /**
     * Hit rectangles rebuilt by each drawTabs, one per entry of tabIds, and read by selectTabAt;
     * the six slots match the six keys of tabLabels.
     */
    private RectF tabRects[] = new RectF[6];

    /**
     * One-letter captions keyed by tab id 1 to 6.
     */
    private HashMap tabLabels = new HashMap();

    /**
     * Tab ids from the result set's time unit up to its time count inclusive, built on the first
     * setResultSet only.
     */
    private ArrayList tabIds;

    private Activity activity;

    private mainApplication app;

    private GroupingTask groupingTask;

    /**
     * Pixels per unit of time along x, before zooming.
     */
    private double xScale;

    /**
     * Pixels per unit of value along y.
     */
    private float yScale;

    /**
     * Maps unzoomed plot x to screen x; inverseMatrix is kept as its inverse so touches can be
     * turned back into times.
     */
    private Matrix zoomMatrix = new Matrix();

    private Matrix inverseMatrix = new Matrix();

    private boolean hasCompare = false;

    /**
     * Colors cycled by getNextColor for overlay series and their legend entries.
     */
    private final int[] seriesColors = new int[] {
            Color.GREEN,
            Color.YELLOW,
            Color.RED,
            Color.CYAN,
            Color.MAGENTA,
            Color.parseColor("#D87093"), // palevioletred
            Color.parseColor("#FF8C00") // darkorange
    };

    /**
     * Widest series label measured so far; it only grows, and sets the width of each legend item.
     */
    private float maxLabelWidth = 0.0f;

    /**
     * Reset to 0 at the start of each onDraw so every overlay keeps the same color from frame to
     * frame.
     */
    private int colorIndex = 0;

    /**
     * 
     * Constructor
     * 
     * @param context
     */
    public TrendView(Context context) {
        super(context);
        // The context has to be an Activity, since GroupingTask builds its progress dialog from
        // it, and its application context has to be a mainApplication.
        activity = (Activity) context;
        app = (mainApplication) context.getApplicationContext();
        dimens = app.getSettings();
        // A first task is made here; selectTabAt replaces it before each run, because an AsyncTask
        // runs only once.
        groupingTask = new GroupingTask();
        textSize = app.getResources().getDimensionPixelSize(
                R.dimen.trend_canvas_axis_font_size);
        labelGap = dimens.toPixels(labelGapDp);
        tabWidth = dimens.toPixels(TAB_WIDTH_DP);
        tabLeft = dimens.toPixels(TAB_LEFT_DP);
        tabTop = dimens.toPixels(TAB_TOP_DP);
        tabPadding = dimens.toPixels(TAB_PADDING_DP);
        tabSize = dimens.toPixels(TAB_SIZE_DP);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.argb(75, 150, 150, 150));
        gridPaint.setStrokeWidth(1);
        labelPaint.setColor(Color.argb(150, 200, 200, 200));
        labelPaint.setTextSize(textSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        dateLabelWidth = (int) labelPaint.measureText("0000-00-00");
        legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        legendPaint.setTextSize(textSize);
        // Keys match the values placed in tabIds by setResultSet.
        tabLabels.put(1, "m");
        tabLabels.put(2, "H");
        tabLabels.put(3, "D");
        tabLabels.put(4, "W");
        tabLabels.put(5, "M");
        tabLabels.put(6, "Y");
    }

    @Override
    protected void setCanvasBackground(Canvas canvas) {
        // Alpha 0, so with drawColor's default source-over blending the canvas shows through
        // unchanged.
        canvas.drawColor(Color.argb(0, 255, 255, 255));
    }

    @Override
    protected Paint getFillPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Vertical gradient anchored at the x-axis line (topPx + originY) and at y = bottomPx,
        // repeating beyond that span.
        Shader sh = new LinearGradient(0, topPx + originY, 0, bottomPx,
                Color.argb(120, 20, 20, 80), Color.argb(210, 39, 92, 220),
                TileMode.REPEAT);
        p.setShader(sh);
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    /**
     * Returns the color for drawing the next series
     * 
     * @return
     */
    private int getNextColor() {
        // Wraps around the palette; for example colorIndex 7 gives index 7 % 7 = 0, so the eighth
        // overlay is green again.
        int index = colorIndex % seriesColors.length;
        colorIndex++;
        return seriesColors[index];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        topPx = dimens.toPixels(marginTopDp);
        bottomPx = dimens.toPixels(marginBottomDp);
        // Plot width with 15 px kept on each side; series start at x = 15. For example w = 480
        // gives 450.
        topOffset = w - 15 - 15;
        // Plot height between the two margins; for example h = 800, topPx = 100, bottomPx = 40
        // gives 660.
        originY = h - topPx - bottomPx;
        // Runs after the sizes above because the scales are derived from topOffset and originY.
        updateLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int count = 0;
        int fittingModeToDraw;
        int fittingAuxToDraw;
        colorIndex = 0;

        try {

            // Determine auto scale
            ArrayList<Integer> compareList = (ArrayList<Integer>) resultSet
                    .getAttribute("trends_compare_checked");
            // A missing attribute means no overlays; the list holds result set row numbers.
            hasCompare = compareList == null ? false : compareList.size() > 0;
            if (hasCompare) {
                // Compute max/min for all series visible on screen
                float max = Float.NaN;
                float min = Float.NaN;
                // NaN seeds make the first overlay set both bounds; the displayed row is skipped
                // because minValue and maxValue below already cover it.
                for (int i : compareList) {
                    if (row == i)
                        continue;
                    resultSet.absolute(i);
                    float[] pair = computeRange(resultSet.getTimeSeriesData());
                    if (Float.isNaN(max))
                        max = pair[1];
                    if (Float.isNaN(min))
                        min = pair[0];
                    max = pair[1] > max ? pair[1] : max;
                    min = pair[0] < min ? pair[0] : min;
                }
                // Shared axis covering the main series and every overlay, so all of them fit the
                // same y scale.
                scale = new Axis(Math.min(minValue, min), Math.max(maxValue,
                        max));
                yScale = (float) (originY / (scale.getEnd() - scale.getStart()));
                // The loop moved the cursor to the overlays, so it is put back on the displayed
                // row.
                resultSet.absolute(row);
            } else {
                resultSet.absolute(row);
                // Select scale range based on points used for drawing
                float[] pair = computeRange(points);
                // Without overlays the range comes only from the points being drawn, split into 5
                // ticks.
                scale = new Axis(pair[0], pair[1], 5);
                updateYScale();
            }
            resultSet.absolute(row);

            // Clips from x = 14 so the left axis line at x = 15 stays visible, while zoomed series
            // cannot spill into the margins.
            canvas.clipRect(
                    new RectF(14, 0, 15 + topOffset + 1, canvas.getHeight()),
                    Op.INTERSECT);
            setCanvasBackground(canvas);
            drawXAxis(canvas);
            Object o = resultSet
                    .getAttribute("trends_fitting_mode");
            Object o2 = resultSet
                    .getAttribute("trends_fitting_aux");
            // Missing attributes default to 1; values are parsed from their text, so a non-numeric
            // value throws NumberFormatException, which the catch below does not handle.
            fittingModeToDraw = o == null ? 1 : Integer.parseInt(o.toString());
            fittingAuxToDraw = o2 == null ? 1 : Integer
                    .parseInt(o2.toString());
            // The main series is drawn with true and color -1; overlays later pass false and their
            // own color.
            drawSeries(canvas, zoomMatrix, fittingModeToDraw, fittingAuxToDraw,
                    true, -1);
            // Value labels come after the series so the grid and text sit on top of the fill.
            drawYLabels(canvas);

            if (buttonsVisible)
                drawTabs(canvas);

            // A mode of -1 means no fit; otherwise the R2 text is placed just right of the last
            // tab.
            if (fittingModeToDraw != -1) {
                Paint rSquaredDrawPath = new Paint(Paint.ANTI_ALIAS_FLAG);
                rSquaredDrawPath.setTextSize(12);
                rSquaredDrawPath.setColor(Color.WHITE);
                canvas.drawText(" R2 : " + trend.getFitText(),
                        getMaxRightButtons(), tabTop + tabSize, rSquaredDrawPath);
            }

            // Draw compare series
            if (hasCompare) {
                for (int i : compareList) {
                    if (i == row)
                        continue;
                    resultSet.absolute(i);
                    int color = getNextColor();
                    drawSeries(canvas, zoomMatrix, fittingModeToDraw,
                            fittingAuxToDraw, false, color);
                    // draw legend item
                    drawLegendItem(canvas, resultSet.getString(3), color, count);
                    count++;
                }
            }
        } catch (SQLException e) {
            // Only SQLExceptions are caught; the frame is left with whatever was drawn before the
            // failure.
            e.printStackTrace();
        }
    }

    public float screenXToTime(float screenX) {
        float point[] = new float[] {
                screenX, 1
        };
        // The inverse zoom gives the unzoomed plot x; the y value is a placeholder for mapPoints.
        inverseMatrix.mapPoints(point);
        // Result is time since times[0], not absolute. For example xScale 0.5 with no zoom maps
        // screenX 115 to (115 - 15) / 0.5 = 200.
        return (float) ((point[0] - 15)  / xScale);
    }

    public int timeToIndex(long time) {

        // The position after the point at that time, or the insertion point.
        int pos = Arrays.binarySearch(times, times[0] + time);
        return pos < 0 ? -pos - 1 : pos + 1;

    }

    public int screenXToIndex(float screenX) {
        return timeToIndex((long) screenXToTime(screenX));
    }

    @Override
    public float toPixelX(long point) {
        // The left margin of 15 px plus the elapsed time scaled by xScale.
        return (float) (15 + (point - times[0]) * xScale);
    }

    public float timeToScreenX(long point) {
        float point2[] = new float[] {
                toPixelX(point), 1
        };
        // Applies the current zoom to the unzoomed position.
        zoomMatrix.mapPoints(point2);
        return point2[0];
    }

    @Override
    public float toPixelY(float point) {
        // Flips y so the axis start sits at the x-axis line (topPx + originY) and the axis end at
        // topPx.
        return topPx + originY - (point - (float) scale.getStart()) * yScale;
    }

    /**
     * Computes x and y transform scales and the widest legend label
     */
    @Override
    protected void updateLayout() {

        long totalTime = times[times.length - 1] - times[0];
        // Pixels per time unit across the full data span.
        xScale = topOffset / totalTime;
        // Slots of one label plus one gap that fit after a leading gap; for example (450 - 20) /
        // (80 + 20) = 4.
        labelCount = (int) ((topOffset - labelGap) / (dateLabelWidth + labelGap));
        // With 4 slots over 1000 time units, labels fall every 250 units.
        labelStep = (float) totalTime / labelCount;
        updateYScale();

        List<String> labels = resultSet.getTimeSeriesLabels();
        float labelWidth;
        for (String label : labels) {
            labelWidth = legendPaint.measureText(label);
            if (labelWidth > maxLabelWidth)
                maxLabelWidth = labelWidth;
        }
    }

    /**
     * Computes y transform scale
     */
    private void updateYScale() {
        yScale = (float) (originY / (scale.getEnd() - scale.getStart()));
    }

    /**
     * Draws X axis with labels
     * 
     * @param canvas
     */
    private void drawXAxis(Canvas canvas) {
        labelPaint.setTextAlign(Align.CENTER);

        // Truncates to a whole pixel and adds 0.5 so the 1 px line falls on a pixel center.
        float yOffset = 0.5f + (int) (topPx + originY);

        canvas.drawLine(15, yOffset, 15 + topOffset, yOffset, gridPaint);
        canvas.drawLine(15, topPx, 15, yOffset, gridPaint);

        int rows = getRowCount();
        int index;
        // Starts at 1 so no date label is drawn on the left axis line.
        for (int i = 1; i < labelCount; i++) {
            long time = (long) (times[0] + i * labelStep);
            float xOffset = timeToScreenX(time);
            // The index is clamped to [0, rows] because the search can return one past the last
            // point.
            index = Math.max(0, timeToIndex((long) (i * labelStep)));
            index = Math.min(rows, index);
            String label = getLabel(index);
            float labelGapDiff = labelPadding / 2;
            canvas.drawText(label, xOffset, yOffset + bottomPx - labelGapDiff,
                    labelPaint);
            canvas.drawLine(xOffset, topPx, xOffset, yOffset, gridPaint);
        }
    }

    /**
     * Draws Y labels
     * 
     * @param canvas
     */
    private void drawYLabels(Canvas canvas) {
        // Alignment is set here and in drawXAxis because both share labelPaint.
        labelPaint.setTextAlign(Align.LEFT);
        float labelStart = (float) scale.getStart();
        for (int i = 0; i < scale.getCount(); i++) {
            // Tick i sits at start + i * step, snapped to a pixel center like the x axis; its text
            // is drawn 2 px above the grid line.
            float yOffset = 0.5f
                    + (int) toPixelY((float) (labelStart + i * scale.getStep()));
            canvas.drawText(scale.getLabel(i), 15, yOffset - 2, labelPaint);
            canvas.drawLine(15, yOffset, 15 + topOffset, yOffset, gridPaint);
        }
    }

    private float getMaxRightButtons() {
        // Right edge of the last tab; for example 6 tabs at density 1 give 35 * 5 + 25 + 20 = 220.
        return tabWidth * (tabIds.size() - 1) + tabLeft + tabSize;
    }

    /**
     * Draws control buttons
     * 
     * @param canvas
     */
    private void drawTabs(Canvas canvas) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Tab text is 5 dp smaller than the tab square.
        p.setTextSize(tabSize - dimens.toPixels(5));
        Paint p2;
        for (int i = 0; i < tabIds.size(); i++) {
            tabRects[i] = new RectF(tabWidth * i + tabLeft, tabTop, tabWidth
                    * i + tabLeft + tabSize, tabTop + tabSize);
            // rowCount holds the id of the selected tab, which is drawn orange.
            if (rowCount == (Integer) tabIds.get(i)) {
                if (tabGlow) {
                    p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p2.setStyle(Paint.Style.FILL);
                    Shader sh2 = new RadialGradient(tabWidth * i + tabLeft
                            + tabSize / 2f, tabTop + tabSize / 2f,
                            tabSize * 1.5f, Color.argb(255, 255, 255, 255),
                            Color.argb(0, 255, 255, 255), TileMode.REPEAT);
                    p2.setShader(sh2);
                    canvas.drawCircle(tabWidth * i + tabLeft + tabSize / 2f,
                            tabTop + tabSize / 2f, tabSize * 1.4f, p2);
                }
                p.setColor(Color.rgb(255, 165, 80));
            } else {
                p.setColor(Color.rgb(80, 80, 80));
            }
            canvas.drawRect(tabRects[i], p);
            // The paint is reused, so it is set to white for the caption and the next tab recolors
            // it.
            p.setColor(Color.WHITE);
            canvas.drawText((String) tabLabels.get(tabIds.get(i)), tabWidth * i
                    + tabLeft + tabPadding, tabTop + tabSize - tabPadding, p);
        }
    }

    /**
     * Draws legend item
     * 
     * @param canvas
     * @param label
     * @param color
     * @param index
     */
    private void drawLegendItem(Canvas canvas, String label, int color,
            int index) {
        legendPaint.setColor(color);
        float width = dimens.toPixels(20);
        float dividerWidth = dimens.toPixels(6);
        float itemWidth = maxLabelWidth + width + dividerWidth;
        float labelX;
        float labelY = dimens.toPixels(10);
        // Items fill two rows from the right: even indexes on the first row, odd on the second,
        // and column x counted from the right. For index 3, x = 2 and y = 1, so labelX = topOffset
        // - 2 * itemWidth - dividerWidth.
        int x = index / 2 + 1;
        int y = (index % 2);
	labelX = topOffset - (itemWidth * x) - (x - 1) * dividerWidth;
        labelY += y * (textSize + dividerWidth);
        float lineX = labelX + width;
        // The sample line uses the inherited paint, while the text uses legendPaint in the series
        // color.
        canvas.drawLine(labelX, labelY, lineX, labelY, paint);
        canvas.drawText(label, lineX + dividerWidth, labelY, legendPaint);
    }

    /**
     * Selects button at x, y
     * 
     * @param x
     * @param y
     * @return
     */
    public boolean selectTabAt(float x, float y) {
        // Hit testing uses the rectangles from the last drawTabs, so the tabs must have been drawn
        // before a tap arrives.
        int oldRow = rowCount;
        for (int i = 0; i < tabIds.size(); i++) {
            if (tabRects[i].contains(x, y)) {
                rowCount = (Integer) tabIds.get(i);
                // A tap on the tab already selected redraws it without a glow and starts no
                // reload, but still counts as handled.
                tabGlow = rowCount != oldRow;
                invalidate();
                if (tabGlow) {
                    // an AsyncTask can only be executed once
                    groupingTask = new GroupingTask();
                    groupingTask.execute(new Integer[] { rowCount });
                }
                return true;
            }
        }
        return false;
    }

    public void setVisibleRange(float startScreenX, float endScreenX) {
        // Builds screen = (x - start) * topOffset / width. For example start 100, end 325 and
        // topOffset 450 give a factor of 2, so 100 maps to 0 and 325 to 450.
        zoomMatrix.reset();
        zoomMatrix.preTranslate(-startScreenX, 0);
        zoomMatrix.postScale(topOffset / Math.abs(endScreenX - startScreenX), 1);
        // Kept in step with zoomMatrix for screenXToTime.
        zoomMatrix.invert(inverseMatrix);
        invalidate();
    }

    public void setFitting(int value) {
        fitting = value;
        invalidate();
    }

    public int getFitting() {
        return fitting;
    }

    public int getFitting_aux() {
        return fittingAux;
    }

    public float getCanvasWidth() {
        return topOffset;
    }

    @Override
    public int getMarginBottom() {
        // Returns dp, while getMarginBottomPx returns pixels.
        return marginBottomDp;
    }

    @Override
    protected int getMarginTop() {
        return marginTopDp;
    }

    @Override
    public int getMarginBottomPx() {
        return bottomPx;
    }

    @Override
    public int getMarginTopPx() {
        return topPx;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setButtonsVisible(boolean visible) {
        this.buttonsVisible = visible;
        // postInvalidate, so this can be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * Takes the selected tab id as its single parameter and uses the enclosing view's result set.
     */
    private class GroupingTask extends AsyncTask {

        private Exception error;

        private ProgressDialog progressDialog;

        public GroupingTask() {
            // The dialog is built when the task is created, with the activity as its context.
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Grouping by...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a background thread, so reload happens off the UI thread.
            return saveGrouping((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The returned value is always 0; only the dialog and any stored error are handled.
            showResult((Integer) result);
        }

        protected void showResult(Integer result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (error != null)
                LogUtils2.showError(activity, "onPostExecute", error, false);

        }

        protected Integer saveGrouping(Integer... params) {
            int timeOffset = params[0];
            try {
                // Passes the current time offset together with the newly selected tab id.
                resultSet.setTimeOffset(resultSet.getTimeOffset(), timeOffset);
                reload();
            } catch (Exception e) {
                LogUtils2.log("E", this, "doInBackground", "Error", e);
                // Stored for showResult, which reports it once the task is back on the UI thread.
                error = e;
            }
            return 0;
        }

    }

    @Override
    public void setResultSet(ExtendedResultSet resultSet, int row)
            throws SQLException {
        super.setResultSet(resultSet, row);
        // Registers this view on every call so result set changes trigger a redraw.
        resultSet.addObserver(this);
        // Tabs are built once; for example time unit 3 and time count 6 give tabs 3, 4, 5 and 6,
        // shown as D, W, M and Y.
        if (tabIds == null) {
            tabIds = new ArrayList();
            int count = this.resultSet.getTimeUnit();
            while (count <= this.resultSet.getTimeCount()) {
                tabIds.add(count);
                count++;
            }
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Any change notified by the result set simply redraws the view.
        invalidate();
    }

}
