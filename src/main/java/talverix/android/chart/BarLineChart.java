/*
 * Draws a compact or full bar chart where series 0 becomes gradient bars and later series of line
 * or area type (plus pie in the compact view) are overlaid as polylines with dots at both ends.
 * drawLines renders the compact single row: the first value as a caption left of the bars, bars
 * scaled against the axis range, the last value to their right, then an arrow icon or a colored
 * change badge chosen by changeMode. drawContent draws axes first, then steps the inherited
 * cursorX by barWidth for each value and gives each bar series its own share of every slot. Both
 * scale bar heights by axis start and range.
 */
package talverix.android.chart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.market.R;
import talverix.android.util.ColorUtils;

public class BarLineChart extends ChartBase
{

	/**
	 * ChartBase builds all chart state; this subclass only copies the preview flag into the
	 * inherited alternateDraw field.
	 */
	public BarLineChart(Activity activity, int windowWidth, int windowHeight, ExtendedResultSet data, int columnIndex, boolean preview) {
		super(activity, windowWidth, windowHeight, data, columnIndex, preview);
		alternateDraw = preview;
	}

    /**
     * Reused for the caption and last-value text in drawLines; it keeps its construction flags and
     * is never restyled.
     */
    private Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG);

    /**
     * Space reserved right of the bars for the last-value label; it shrinks the bar area and
     * right-aligns that label.
     */
    private float rightLabelWidth;
    /**
     * Left edge of the plot: bars start just right of it and the caption is right-aligned against
     * it.
     */
    private float plotLeft;
    /**
     * Arrow for changeMode 1, decoded on first use and then reused, so the icon picked at the
     * first draw stays for later draws.
     */
    private Bitmap arrowIcon;
    
    /**
     * Series 0 must come first: it draws caption, bars, last value and change indicator, and
     * leaves in w the slot width that later series use as their point step.
     */
    @Override
    protected void drawLines( Canvas c)
    {
        // Common spacing unit from the 4dp dimension resource, used for every gap below.
        float pad = this.activity.getResources().getDimension( R.dimen.common_4dp);
        float w = 0;
        float bx;
        for ( int idset = 0; idset < this.getSeriesCount(); idset++)
        {
            // Bars grow upward from y0; text baselines sit at y1, one pad lower.
            float y0 = baseHeight - 3 * pad;
            float y1 = baseHeight - 2 * pad;
            if ( idset > 0)
            {
               String seriesType = getSeriesType(idset);
               // Later series never draw bars; the continue skips on whether or not an overlay was
               // drawn.
               if ( seriesType.equals("line") || seriesType.equals("area") || seriesType.equals("pie") )
               {
                   // draw lines
                   bx = plotLeft + pad + pad;
                   // The overlay starts two pads right of plotLeft and steps by w, the bar slot
                   // width.
                   drawLineSeries( c, idset, bx, y1, w, y0, dotRadius);
               }
               continue;
            } 
            double[] values = getSeriesValues( idset);
            int[] colors = getSeriesColors( idset);
            if ( idset == 0)
            {
                // caption
                String txt = formatValue( values[ 0], true);
                // Drawn at sx + pad = plotLeft - lenTxt, so the caption ends exactly at plotLeft.
                float lenTxt = measureText( txt, paint);
                float sx = plotLeft - lenTxt - pad;
                c.drawText( txt, sx + pad, y1, paint);
            }
            // beginY holds an x position: bars start 2px plus one pad right of plotLeft.
            float beginY =  2 + plotLeft + pad;
            // Width left for all bars; e.g. baseWidth 300, beginY 10, rightLabelWidth 40, pad 4
            // gives 300 - 10 - 40 - 8 - 1 = 241.
            float pixelRange = this.baseWidth - beginY - rightLabelWidth - pad - pad - 1;
            // Change modes 1, 2 and 3 each reserve the badge width plus two pads at the right.
            if ( changeMode == 2 || changeMode == 3 || changeMode == 1)
                pixelRange -= (badgeWidth + pad + pad);
            Paint bpaint = new Paint( Paint.DITHER_FLAG);
            bpaint.setStyle( Style.FILL);
            // With a non-positive range no bars are drawn, but bx still advances, so the right
            // label keeps its position.
            float vp = (float) (this.axis.getRange());
            // Each value gets an equal slot; e.g. 241px over 10 values gives w = 24.1.
            w = pixelRange / values.length;
            bx = beginY;
            for ( int j = 0; j < values.length; j++)
            {
                if ( vp > 0)
                {
                    bpaint.setColor( colors[ 0]);
                    // Height is the value's share of the axis range times y0; e.g. start 0, range
                    // 100, value 25, y0 80 gives l = 20.
                    float l = (float) ((values[ j] - this.axis.getStart()) / vp * y0);
                    // Values at or below the axis start still show a 2px stub.
                    if ( l < 2)
                        l = 2;
                    float rectBegin = y0 - l;
                    // A one-pad gap between bars is kept only when the slot is wider than a pad;
                    // narrower slots touch.
                    float rectEnd = bx + w - (w > pad ? pad : 0);
                    float rectBeginX = bx;
                    float rectEndX = rectEnd;
                    float upperBound = y0 - l;
                    // Vertical gradient from the series color at the bar top to a 0.7 darkened
                    // shade at the base.
                    bpaint.setShader( new LinearGradient( bx, rectBegin, bx, y0 - 1, colors[ 0], darken( colors[ 0], 0.7), Shader.TileMode.MIRROR));
                    c.drawRect( rectBeginX, upperBound, rectEndX, y0 - 1, bpaint);
                }
                bx += w;
            }
            if ( idset == 0)
            {
                // change
                double change = getChange( 0);
                float x;
                String txt;
                x = bx + pad;
                txt = formatValue( values[ values.length - 1], true);
                float lenTxt = measureText( txt, paint);
                // Right-aligns the last value in the label column: it is drawn at x +
                // rightLabelWidth - lenTxt - pad.
                float sx = rightLabelWidth - lenTxt - pad;
                c.drawText( txt, sx + x, y1, paint);
                // x now points past the label column, where the indicator begins.
                x += pad + rightLabelWidth;
                if ( changeMode == 1)
                {
                    // Rising picks an up arrow and falling a down arrow, reversed == 1 choosing
                    // the other good/bad variant; zero change gives the neutral arrow.
                    if ( arrowIcon == null)
                    {
                        int resId = R.drawable.arrow_neutral;
                        if ( change > 0)
                        {
                            resId = this.reversed == 1 ? R.drawable.arrow_up_good : R.drawable.arrow_up_bad;
                        }
                        else if ( change < 0)
                        {
                            resId = this.reversed == 1 ? R.drawable.arrow_down_bad : R.drawable.arrow_down_good;
                        }
                        arrowIcon = BitmapFactory.decodeResource( getResources(), resId);
                    }
                    // Fixed offsets put the icon 4px right of x and 7px above the middle of the
                    // bar area.
                    c.drawBitmap( arrowIcon, x + 4, y0 / 2 - 7, null);
                }
                else if ( changeMode == 2 || changeMode == 3)
                {
                    Paint badgePaint = new Paint( Paint.ANTI_ALIAS_FLAG);
                    badgePaint.setStyle( Style.FILL);
                    // A rise gets presetColor10 when reversed == 1 and presetColor11 otherwise; a
                    // fall swaps the two; no change uses presetColor09.
                    if ( change > 0)
                    {
                        if ( this.reversed == 1)
                            badgePaint.setColor( ColorUtils.presetColor10);
                        else
                            badgePaint.setColor( ColorUtils.presetColor11);
                    }
                    else if ( change < 0)
                    {
                        if ( this.reversed == 1)
                            badgePaint.setColor( ColorUtils.presetColor11);
                        else
                            badgePaint.setColor( ColorUtils.presetColor10);
                    }
                    else
                    {
                        badgePaint.setColor( ColorUtils.presetColor09);
                    }
                    Paint labelPaint = new Paint( Paint.ANTI_ALIAS_FLAG);
                    labelPaint.setTextSize( this.badgeTextSize);
                    labelPaint.setColor( Color.WHITE);
                    float badgeTextSize = labelPaint.getTextSize();
                    // Badge height is fixed from the starting text size, before any shrinking
                    // below.
                    float badgeHeight = 2 * badgeTextSize;
                    String badgeText = formatChange( change);
                    float textLength = measureText( badgeText, labelPaint);
                    // Shrinks the font one unit per pass until the text fits within badgeWidth -
                    // pad - 2.
                    while ( textLength > badgeWidth - pad - 2)
                    {
                        labelPaint.setTextSize( labelPaint.getTextSize() - 1f);
                        textLength = measureText( badgeText, labelPaint);
                    }
                    x += pad;
                    float startX = x;
                    // The badge is centered on the full view height, not the bar area.
                    float startY = baseHeight / 2 - badgeHeight / 2;
                    RectF area = new RectF( startX, startY, startX + badgeWidth - pad, startY + badgeHeight);
                    float rr = 2;
                    badgePaint.setShadowLayer( 2, 2, 2, 0xff606060);
                    c.drawRoundRect( area, rr, rr, badgePaint);
                    // Text is right-aligned in the badge; its baseline uses the unshrunk text
                    // size.
                    c.drawText( badgeText, startX + (badgeWidth - pad - 2) - textLength, startY + badgeHeight / 2 + badgeTextSize / 2, labelPaint);
                }
            }
        }
    }

	/**
	 * Every series uses the same slots: resetCursor returns cursorX to the start before each
	 * series after the first.
	 */
	@Override
	protected void drawContent(Canvas c) {
        float vp = (float) this.axis.getRange();
        // A zero range would make every scaled height infinite or NaN, so nothing is drawn, not
        // even axes.
        if (vp == 0)
            return;
        drawAxes( c);
        for (int idset = 0; idset < getSeriesCount(); idset++) {
            if (idset > 0)
                resetCursor();
            String seriesType = getSeriesType(idset);
            // Line and area series become overlays using barWidth as the point step and plotHeight
            // as the scale.
            if (seriesType.equals("line") || seriesType.equals("area")) {
                // draw lines
                drawLineSeries(c, idset, cursorX, this.baseY, barWidth, this.plotHeight, lineRadius);
                continue;
            }
            double[] values = getSeriesValues(idset);
            int[] colors = getSeriesColors(idset);
            int lowX = 0;
            // Slots wider than 5px get a 2px inset on each side, leaving visible gaps between
            // bars.
            if (this.barWidth > 5f)
                lowX = 2;
            Paint bpaint = new Paint(Paint.DITHER_FLAG);
            for (int j = 0; j < values.length; j++) {
                bpaint.setColor(colors[0]);
                // Same scaling as the compact view, but against plotHeight and measured up from
                // baseY.
                float l = (float) ((values[j] - this.axis.getStart()) / vp * this.plotHeight);
                if (l < 2)
                    l = 2;
                // Example: barWidth 30 with three series columns puts idset 2 at cursorX + 20
                // through cursorX + 30.
                float rectBeginX = cursorX + ((barWidth / getNumberOfSeriesColumn()) * idset);
                float rectEndX = rectBeginX + (barWidth / getNumberOfSeriesColumn());
                float upperBound = this.baseY - l;
                float lowerBound = this.baseY;
                bpaint.setShader(new LinearGradient(rectBeginX + lowX, upperBound, rectBeginX + lowX, lowerBound, colors[0], darken(colors[0], 0.7), Shader.TileMode.MIRROR));
                c.drawRect((rectBeginX + lowX), upperBound, (rectEndX - lowX), lowerBound, bpaint);
                // cursorX moves a whole slot per value, so the next series needs resetCursor to
                // line up.
                cursorX += this.barWidth;
            }
        }
   }

    /**
     * Strokes a polyline through the values and marks the first and last points with filled
     * circles. pixelRange is the step between points, y1 the baseline, y0 the height mapped to
     * axis.getEnd(); the first point is offset by pixelRange divided by the series count.
     */
    private void drawLineSeries( Canvas c, int idset, float x, float y1, float pixelRange, float y0, int radius)
    {
        Path fillPath = new Path();
        Path linePath = new Path();
        float xx = x + (pixelRange / getSeriesCount());
        double[] serie = getSeriesValues( idset);
        int[] colors = getSeriesColors( idset);
        Paint linePaint = new Paint( Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle( Style.STROKE);
        float xStart = 0;
        float yStart = 0;
        float xEnd = 0;
        float yEnd = 0;
        for ( int i = 0; i < serie.length; i++)
        {
            // Scales against axis end, not range, so axis start is ignored; e.g. value 50, end
            // 200, y0 80 gives vpos 20.
            float vpos = (float) (serie[ i] / this.axis.getEnd() * y0);
            if ( i == 0)
                fillPath.moveTo( xx, y1 - vpos);
            else
                fillPath.lineTo( xx, y1 - vpos);
            // The first point only opens the path and the last is joined after the loop, so a
            // one-value series draws a zero-length line plus its dots.
            if ( i == 0)
            {
                xStart = xx;
                yStart = y1 - vpos;
                xEnd = xx;
                yEnd = y1 - vpos;
                linePath.moveTo( xx, y1 - vpos);
                // xx advances after every point except the last.
                xx += pixelRange;
            }
            else if ( i == serie.length - 1)
            {
                xEnd = xx;
                yEnd = y1 - vpos;
            }
            else
            {
                linePath.lineTo( xx, y1 - vpos);
                xx += pixelRange;
            }
        }
        linePath.lineTo( xEnd, yEnd);
        fillPath.moveTo( 0, y1);
        c.drawPath( fillPath, linePaint);
        Paint bpaint = new Paint( Paint.ANTI_ALIAS_FLAG);
        bpaint.setStyle( Style.STROKE);
        bpaint.setColor( colors[ 0]);
        bpaint.setStrokeWidth( 2);
        c.drawPath( linePath, bpaint);
        Paint spaint = new Paint( Paint.ANTI_ALIAS_FLAG);
        spaint.setStyle( Style.FILL_AND_STROKE);
        spaint.setColor( colors[ 0]);
        c.drawCircle( xStart, yStart, radius, spaint);
        c.drawCircle( xEnd, yEnd, radius, spaint);
    }

}
