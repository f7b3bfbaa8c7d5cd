/*
 * Draws bars for the first series only. drawLines renders exactly one value as a horizontal bar
 * scaled against the minimum and maximum of all rows, placing zero inside the width when negatives
 * occur. drawContent draws one labelled horizontal bar per value against the series maximum, on
 * alternating row bands. Both call computeRange before drawing bars, which can switch the bar
 * color to a matching range-style color held in hasRange and rangeColor.
 */
package talverix.android.chart;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.util.TypedValue;

import talverix.android.apps.R;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.LegendEntry;
import talverix.android.log.LogUtils2;
import talverix.android.util.ColorUtils;

import java.sql.SQLException;
import java.util.Arrays;

public class SingleValueBarChart extends ChartBase
{

	public SingleValueBarChart(Activity activity, int windowWidth, int windowHeight, ExtendedResultSet data, int columnIndex, boolean preview) {
		super(activity, windowWidth, windowHeight, data, columnIndex, preview);
		alternateDraw = preview;
	}

    /**
     * computeRange only ever sets this to true, so a matched rangeColor stays in use for later
     * draws.
     */
    private boolean hasRange;
    private int rangeColor;

    @Override
    protected int getPreferredHeight()
    {
        if ( smallMode)
        {
            // Small mode allows 40dp per column; e.g. 3 columns at density 2 give 240px plus the
            // top and bottom margins.
            int normalInterfaceHeightPx = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
            return normalInterfaceHeightPx * getNumberOfColumns() + topMargin + bottomMargin;
        }
        return baseHeight;
    }

    @Override
    protected void drawLines( Canvas c)
    {

        double[] values = getSeriesValues( 0);
        int[] colors = getSeriesColors( 0);
        double minOfAllRows = getMinOfAllRows();
        double maxOfAllRows = getMaxOfAllRows();
        if ( values.length > 1)
        {
            // More than one value is rejected, with the column reported one-based.
            throw new IllegalArgumentException( "__onDrawSmall: can render only single values, " + "received " + values.length + " at column " + (this.columnIndex + 1));
        }
        Paint paint;
        paint = new Paint( Paint.DITHER_FLAG);
        paint.setStyle( Style.FILL);
        computeRange();
        int color = hasRange ? rangeColor : colors[ 0];
        float gap = getResources().getDimension( R.dimen.common_2dp);
        float y = this.baseHeight;
        float x;
        double dx;
        if ( minOfAllRows < 0)
        {
            // the zero position splits the width between negative and positive values
            float onerange = (float) (baseWidth / (maxOfAllRows - minOfAllRows));
            if ( values[ 0] < 0)
            {
                float zeroPos = onerange * (float) Math.abs( minOfAllRows);
                double okRange = zeroPos / Math.abs( minOfAllRows);
                dx = (float) (Math.abs( values[ 0]) * okRange);
                x = (float) (zeroPos - dx);
                // Negative bars use presetColor11 unless a range style supplied a color.
                color = hasRange ? color : ColorUtils.presetColor11;
            }
            else
            {
                float fixedWidth = onerange * (float) Math.abs( maxOfAllRows);
                dx = (float) (values[ 0] * (fixedWidth / maxOfAllRows));
                x = baseWidth - fixedWidth;
            }
        }
        else
        {
            // With no negatives, bars start at x = 2 and span value / max of the width; e.g. 30 of
            // 120 over 400px gives 100px.
            double percent = (values[ 0] / maxOfAllRows);
            x = 2;
            dx = (float) percent * baseWidth;
        }
        // Positive widths under 1px grow to 1dp so tiny values stay visible.
        if ( dx > 0 && dx < 1)
        {
            dx = getResources().getDimension( R.dimen.common_1dp);
        }
        float fillBeginX = x;
        float fillEndX = (float) (fillBeginX + dx);
        float fillBeginY = 0;
        float fillEndY = this.baseHeight;
        paint.setColor( color);
        // Uses |dx| so the rectangle has positive width; it starts 2px below the top.
        c.drawRect( x, 2, (float) (Math.abs( dx) + x), y, paint);
        // The gradient applies only while data is not built; the second rectangle then repaints
        // the same span over the full height with it.
        if ( !data.isBuilt())
        {
            paint.setShader( new LinearGradient( x, 0, x, y, color, darken( color, 0.3), Shader.TileMode.CLAMP));
        }
        c.drawRect( fillBeginX, fillBeginY, fillEndX, fillEndY, paint);

    }

    /**
     * Each value gets a row wby tall: the label at leftMargin2, a band across the plot width, and
     * a bar whose length is value / max of that width.
     */
    @Override
    protected void drawContent( Canvas c)
    {
        drawAxes( c);
        Paint bpaint = new Paint( Paint.ANTI_ALIAS_FLAG);
        bpaint.setStyle( Style.FILL);
        Paint tpaint = new Paint( Paint.ANTI_ALIAS_FLAG);
        tpaint.setTextSize( labelTextSize);
        tpaint.setColor( Color.WHITE);
        tpaint.setTextAlign( Align.LEFT);
        new Paint( Paint.FILTER_BITMAP_FLAG).setStyle( Style.FILL);
        double[] values = getSeriesValues( 0);
        int[] colors = getSeriesColors( 0);
        String[] labels = getSeriesLabels( 0);
        double maxValue = this.getMax();
        float maxLabel = measureMax( tpaint, labels );
        // autofit label
        maxLabel *= 1.25;
        System.err.println("maxLabel "+maxLabel +"  "+Arrays.asList( labels )+"   m_margin_x_series "+labelPadding);
        computeRange();
        // The plot starts after the left margin, the label column and labelPadding, and runs to
        // the right margin.
        float beginY = this.leftMargin2 + maxLabel + this.labelPadding;
        float pixelRange = this.baseWidth - beginY - rightMargin;
        float chartBeginY = topMargin;
        float chartYRange = getPreferredHeight() - topMargin - bottomMargin;
        float nbars = values.length;
        // Rows share the usable height equally; e.g. 200px over 4 values gives 50px each.
        float wby = chartYRange / nbars;
        float pad = getResources().getDimension( R.dimen.common_5dp);
        for ( int j = 0; j < values.length; j++)
        {
            // Label baseline sits at the middle of the first row's height offset by chartBeginY.
            float y = wby / 2 + chartBeginY;
            System.err.println( "label_x = " + this.leftMargin2 + "   label_y =" + y +"  label: "+labels[ j ] );
            c.drawText( labels[ j ], this.leftMargin2, y, tpaint );
            // With a zero maximum only the label is drawn, since bar length divides by the
            // maximum.
            if ( maxValue == 0. )
                continue;
            System.err.println(" !!!!! ");
            // Bar end x; e.g. value 30, max 120, pixelRange 400, beginY 60 gives 160.
            float beginPlotX = (float) ((values[ j ] / maxValue * pixelRange ) + beginY );
        
            float beginPlotY = chartBeginY;
            float endPlotY = ((chartBeginY + wby) );
            Paint rPaint = new Paint( Paint.ANTI_ALIAS_FLAG);
            int bgcolor = j % 2 == 0 ? ColorUtils.presetColor02 : ColorUtils.presetColor03;
            rPaint.setColor( bgcolor );
            c.drawRect( beginY, beginPlotY , beginY + pixelRange , endPlotY , rPaint );

            int barColor = hasRange ? rangeColor : colors[ 0];
            bpaint.setColor( barColor);
            bpaint.setShader( new LinearGradient( beginY, chartBeginY , beginY, endPlotY , barColor, darken( barColor, 0.7), Shader.TileMode.MIRROR));
            System.err.println( "x0 = "+beginY+"   y0 ="+(chartBeginY + pad)+" x1 = "+beginPlotX+"   y1 ="+(endPlotY - pad) );
                // The bar is inset by pad from the top and bottom of its row band.
                c.drawRect( beginY , chartBeginY + pad, beginPlotX , endPlotY - pad, bpaint );
                if ( j != values.length -1 )
                {
                }
            chartBeginY += wby; // next row
        }
    }

    /**
     * Looks up a range style for the one-based column only when it has one and its resolved column
     * is numeric, matching on the first value. Exceptions are logged and printed, not thrown, so
     * drawing goes on with the previous color.
     */
    private void computeRange()
    {
        double[] values = null;
        try
        {
            values = getSeriesValues( 0);
            ColumnMetadata meta = data.getMetaInfo();
            if ( meta.hasRangeStyle( this.columnIndex + 1) && meta.isNumeric( meta.resolveLink( this.columnIndex + 1)) )
            {
                LegendEntry style = meta.getRangeStyleMatching( this.columnIndex + 1, values[ 0]);
                if ( style != null)
                {
                    hasRange = true;
                    this.rangeColor = style.getBgColor();
                }
            }
        }
        catch ( Exception e)
        {
            LogUtils2.logError( this, "__setRange", "Error while seeting ranges, values=" + Arrays.asList( values ), e);
            e.printStackTrace();
        }
    }


}
