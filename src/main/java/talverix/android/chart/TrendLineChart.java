/*
 * Draws each series as a trend line over equal horizontal steps, with dots on the first and last
 * points. A single series becomes a filled gradient area closed down to the baseline; once several
 * series exist, multiSeries switches to stroke-only outlines. drawLines is the compact row, with
 * the first value as a left caption, the last value after the line and an arrow or change badge
 * chosen by changeMode. drawContent draws on the inherited axes, stepping cursorX by barWidth and
 * calling resetCursor before each later series. The shared paint is reset whenever it takes a new
 * role so earlier shaders or alpha do not carry over.
 */
package talverix.android.chart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.market.R;
import talverix.android.util.ColorUtils;

public class TrendLineChart extends ChartBase
{

	public TrendLineChart(Activity activity, int windowWidth, int windowHeight, ExtendedResultSet data, int columnIndex, boolean preview) {
		super(activity, windowWidth, windowHeight, data, columnIndex, preview);
		alternateDraw = preview;
	}

    /**
     * Serves fill, outline, dots and badge in turn; reset clears the previous role's shader, alpha
     * and style.
     */
    private Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG);
    /**
     * Text paint for the caption and last-value label.
     */
    private Paint labelPaint = new Paint( Paint.ANTI_ALIAS_FLAG);
    /**
     * Space left of the line for the caption; the line starts at pad + leftLabelWidth.
     */
    private float leftLabelWidth;
    /**
     * Gap between the last-value label and the change indicator; also taken from the line width.
     */
    private float arrowSpace;
    private Bitmap arrowIcon;
    /**
     * Only ever set to true, so it stays on for later draws.
     */
    private boolean multiSeries;

    /**
     * Scales every series against getMax() instead of the axis; caption, last value and indicator
     * come from series 0 only.
     */
    @Override
    protected void drawLines( Canvas c)
    {
        float pad = this.activity.getResources().getDimension( R.dimen.common_4dp);
        if ( getSeriesCount() > 1)
            multiSeries = true;
        double maxRange = this.getMax();
        // Example: baseWidth 320, leftLabelWidth 40, arrowSpace 20, pad 4 gives 244; modes 1 to 3
        // take a further badgeWidth + pad.
        float pixelRange = this.baseWidth - leftLabelWidth - arrowSpace - 4 * pad;
        if ( changeMode == 2 || changeMode == 3 || changeMode == 1)
            pixelRange -= (badgeWidth + pad);

        // Both paths are reused for each series and reset at the top of each pass.
        Path fillPath = new Path();
        Path linePath = new Path();

        for ( int s = 0; s < getSeriesCount(); s++)
        {
            // Values scale into a height of y0 and are measured up from baseline y1.
            float y0 = baseHeight - 3 * pad;
            float y1 = baseHeight - 2 * pad;
            double[] values = getSeriesValues( s);
            int[] colors = getSeriesColors( s);
            if ( s == 0)
            {
                // caption
                String txt = formatValue( values[ 0], true);
                labelPaint.setTextAlign( Align.LEFT);
                c.drawText( txt, pad, y1, labelPaint);
            }
            float cursor = pad + leftLabelWidth;
            paint.reset();
            if ( multiSeries)
            {
                paint.setStyle( Style.STROKE);
            }
            else
            {
                paint.setStyle( Style.FILL);
                paint.setColor( colors[ 0]);
                paint.setAlpha( 200);
                // The single-series fill fades from the series color to black at the baseline,
                // with paint alpha 200.
                paint.setShader( new LinearGradient( 0, 0, 0, y1, colors[ 0], Color.BLACK, Shader.TileMode.CLAMP));
            }

            // Spreads points so the last lands pixelRange after the first; e.g. 244px over 5
            // values gives stepx 61. One value gives 0 and only its dots show.
            float stepx = values.length > 1 ? pixelRange / (values.length - 1) : 0;
            fillPath.reset();
            linePath.reset();
            if ( !multiSeries)
            {
                // A single-series area starts on the baseline so it can close as a filled shape.
                fillPath.moveTo( cursor, y1);
            }
            float xStart = 0;
            float yStart = 0;
            float xEnd = 0;
            float yEnd = 0;
            for ( int j = 0; j < values.length; j++)
            {
                // Example: value 60, max 120, y0 80 gives vpos 40 above y1.
                float vpos = (float) (values[ j] / maxRange * y0);
                if ( multiSeries && j == 0)
                {
                    // Multi-series outlines start at the first point instead of the baseline.
                    fillPath.moveTo( cursor, y1 - vpos);
                }
                else
                {
                    fillPath.lineTo( cursor, y1 - vpos);
                }
                // cursor advances after every point but the last, so after the loop it is the last
                // point's x, used for the closing edge and the value label.
                if ( j == 0)
                {
                    yStart = y1 - vpos;
                    linePath.moveTo( cursor, y1 - vpos);
                    xStart = cursor;
                    xEnd = cursor;
                    yEnd = yStart;
                    cursor += stepx;
                }
                else if ( j == values.length - 1)
                {
                    yEnd = y1 - vpos;
                    xEnd = cursor;
                }
                else
                {
                    linePath.lineTo( cursor, y1 - vpos);
                    cursor += stepx;
                }
            }
            if ( !multiSeries)
            {
                // Drops back to the baseline so the fill closes under the curve.
                fillPath.lineTo( cursor, y1);
            }
            linePath.lineTo( xEnd, yEnd);
            fillPath.moveTo( 0, y1);
            c.drawPath( fillPath, paint);
            // bounding line for profile
            paint.reset();
            paint.setStyle( Style.STROKE);
            paint.setStrokeWidth( 2);
            paint.setColor( colors[ 0]);
            c.drawPath( linePath, paint);
            paint.reset();
            paint.setStyle( Style.FILL_AND_STROKE);
            paint.setColor( colors[ 0]);
            c.drawCircle( xStart, yStart, dotRadius, paint);
            c.drawCircle( xEnd, yEnd, dotRadius, paint);
            if ( s == 0)
            {
                double change = getChange( 0);
                float x;
                String txt;
                // The last-value text starts one pad after the last point.
                x = cursor + pad;
                txt = formatValue( values[ values.length - 1], true);
                labelPaint.setTextAlign( Align.LEFT);
                c.drawText( txt, x, y1, labelPaint);
                x += arrowSpace + pad;
                // the arrow icon is decoded once and then reused
                if ( change > 0)
                {
                    if ( changeMode == 1 && arrowIcon == null)
                    {
                        arrowIcon = BitmapFactory.decodeResource( this.getResources(), this.reversed == 1 ? R.drawable.arrow_up_good : R.drawable.arrow_up_bad);
                    }
                }
                else if ( change < 0)
                {
                    if ( changeMode == 1 && arrowIcon == null)
                    {
                        arrowIcon = BitmapFactory.decodeResource( this.getResources(), this.reversed == 1 ? R.drawable.arrow_down_bad : R.drawable.arrow_down_good);
                    }
                }
                else
                {
                    if ( changeMode == 1 && arrowIcon == null)
                    {
                        arrowIcon = BitmapFactory.decodeResource( this.getResources(), R.drawable.arrow_neutral);
                    }
                }
                if ( changeMode == 1)
                {
                    // Centers the icon on half of y1.
                    c.drawBitmap( arrowIcon, x, y1 / 2 - arrowIcon.getHeight() / 2, null);
                }
                else if ( changeMode == 2 || changeMode == 3)
                {
                    paint.setStyle( Style.FILL);
                    // A rise gets presetColor10 when reversed == 1 and presetColor11 otherwise; a
                    // fall swaps them; no change uses presetColor09.
                    if ( change > 0)
                    {
                        if ( this.reversed == 1)
                            paint.setColor( ColorUtils.presetColor10);
                        else
                            paint.setColor( ColorUtils.presetColor11);
                    }
                    else if ( change < 0)
                    {
                        if ( this.reversed == 1)
                            paint.setColor( ColorUtils.presetColor11);
                        else
                            paint.setColor( ColorUtils.presetColor10);
                    }
                    else
                    {
                        paint.setColor( ColorUtils.presetColor09);
                    }
                    Paint badgePaint = new Paint( Paint.ANTI_ALIAS_FLAG);
                    badgePaint.setTextSize( this.badgeTextSize);
                    badgePaint.setColor( Color.WHITE);
                    float badgeTextSize = badgePaint.getTextSize();
                    float badgeHeight = 2 * badgeTextSize;
                    String badgeText = formatChange( change);
                    float textLength = measureText( badgeText, badgePaint);
                    // Shrinks the font one unit per pass until the text fits within badgeWidth -
                    // pad - 2.
                    while ( textLength > badgeWidth - pad - 2)
                    {
                        badgePaint.setTextSize( badgePaint.getTextSize() - 1f);
                        textLength = measureText( badgeText, badgePaint);
                    }
                    float startX = x + pad;
                    float startY = baseHeight / 2 - badgeHeight / 2;
                    // The chosen color is saved because reset clears it, then restored for the
                    // badge fill.
                    int badgeColor = paint.getColor();
                    paint.reset();
                    paint.setStyle( Style.FILL_AND_STROKE);
                    paint.setColor( badgeColor);
                    RectF badge = new RectF( startX, startY, startX + badgeWidth - pad, startY + badgeHeight);
                    paint.setShadowLayer( 2, 2, 2, 0xff606060);
                    c.drawRoundRect( badge, 2, 2, paint);
                    // Text is right-aligned in the badge, with the baseline taken from the initial
                    // text size.
                    c.drawText( badgeText, startX + (badgeWidth - pad - 2) - textLength, startY + badgeHeight / 2 + badgeTextSize / 2, badgePaint);
                }
            }
        }

    }

    /**
     * Full-size variant: heights scale against axis.getEnd() and plotHeight from baseY, and x
     * steps by barWidth from the inherited cursorX.
     */
    @Override
    protected void drawContent( Canvas c)
    {
        if ( getSeriesCount() > 1)
            multiSeries = true;
        drawAxes( c);
        for ( int s = 0; s < getSeriesCount(); s++)
        {
            if ( s > 0)
                resetCursor();
            double[] values = getSeriesValues( s);
            int[] colors = getSeriesColors( s);
            paint.reset();
            if ( multiSeries)
            {
                paint.setStyle( Style.STROKE);
            }
            else
            {
                paint.setStyle( Style.FILL);
                paint.setColor( colors[ 0]);
                paint.setAlpha( 200);
                // The single-series area fades to a 0.7 darkened shade at the baseline.
                paint.setShader( new LinearGradient( 0, 0, 0, this.baseY, colors[ 0], darken( colors[ 0], 0.7), Shader.TileMode.CLAMP));
            }
            Path area_path = new Path();
            Path border_path = new Path();
            if ( !multiSeries)
            {
                area_path.moveTo( cursorX, this.baseY);
            }
            float xStart = 0;
            float yStart = 0;
            float xEnd = 0;
            float yEnd = 0;
            for ( int j = 0; j < values.length; j++)
            {
                // Example: value 30, axis end 120, plotHeight 200 puts the point 50px above baseY.
                float vpos = (float) (values[ j] / axis.getEnd() * plotHeight);
                if ( multiSeries && j == 0)
                {
                    area_path.moveTo( cursorX, this.baseY - vpos);
                }
                else
                {
                    area_path.lineTo( cursorX, this.baseY - vpos);
                }
                if ( j == 0)
                {
                    xStart = cursorX;
                    yStart = this.baseY - vpos;
                    border_path.moveTo( cursorX, this.baseY - vpos);
                    // cursorX is shared state: it advances after each point but the last and is
                    // reset by resetCursor before the next series.
                    cursorX += barWidth;
                }
                else if ( j == values.length - 1)
                {
                    xEnd = cursorX;
                    yEnd = this.baseY - vpos;
                }
                else
                {
                    border_path.lineTo( cursorX, this.baseY - vpos);
                    cursorX += barWidth;
                }
            }
            if ( !multiSeries)
            {
                // Closes the area on the baseline below the last point.
                area_path.lineTo( cursorX, this.baseY);
            }
            border_path.lineTo( xEnd, yEnd);
            area_path.moveTo( 0, this.baseY);
            c.drawPath( area_path, paint);
            // bounding line for profile
            Paint bPaint = new Paint( Paint.ANTI_ALIAS_FLAG);
            bPaint.setStyle( Style.STROKE);
            bPaint.setStrokeWidth( 2);
            bPaint.setColor( colors[ 0]);
            c.drawPath( border_path, bPaint);
            Paint spaint = new Paint( Paint.ANTI_ALIAS_FLAG);
            spaint.setStyle( Style.FILL_AND_STROKE);
            spaint.setColor( colors[ 0]);
            // The end dots use lineRadius here, while the compact view uses dotRadius.
            c.drawCircle( xStart, yStart, lineRadius, spaint);
            c.drawCircle( xEnd, yEnd, lineRadius, spaint);
        }
    }

}
