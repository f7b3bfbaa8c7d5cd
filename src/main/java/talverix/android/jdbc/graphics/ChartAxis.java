/*
 * Draws a value axis with gridlines, rotated category labels along the bottom, and both titles
 * onto an Android Canvas, using Axis for the start, step and tick count. The constructor converts
 * sp and dp sizes to pixels, then calls layout, which measures every label to place the origin and
 * the plot rectangle. draw reads those fields, so layout must run again whenever the bounds
 * change. draw also records the pixel row of the zero line and builds the LinearScale, so
 * getZeroLineY returns 0 and getLinearScale returns null until draw has run once.
 */
package talverix.android.jdbc.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import talverix.android.chart3.Axis;

public class ChartAxis extends Axis
{

    private Paint paint;
    private int textSize;

    private String xTitle;
    private String yTitle;

    private float scaleFactor;
    private boolean inverted = false;
    private String xLabels[];

    private int tickLength;
    private int labelGap;
    protected DisplayMetrics metrics;

    private int padding;

    public ChartAxis(DisplayMetrics metrics, double min, double max, boolean inverted, float scaleFactor, String xLabels[],
            String xTitle, String yTitle, int left, int top, int width, int height)
    {
        super(min, max);
        this.metrics = metrics;

        // Text is sized in sp and gaps in dp, both converted for this screen; e.g. the 5dp tick is
        // 10px at density 2.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics);
        tickLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
        labelGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);

        this.inverted = inverted;
        this.scaleFactor = scaleFactor;
        this.xLabels = xLabels;
        this.xTitle = xTitle;
        this.yTitle = yTitle;

        // layout measures with paint and xLabels, so it must come after both are set.
        layout(left, top, width, height);
    }

    private int labelWidth;
    private int labelHeight;
    private int originX;
    private int originY;
    private float zeroLineY;
    private int labelHalfHeight;

    private int plotLeft;
    private int plotTop;
    private int plotWidth;
    private int plotHeight;
    private int plotBottom;

    private LinearScale linearScale;
    private int totalWidth;

    // Draws text, compensating the canvas scaling when the chart is inverted
    private void drawLabel(Canvas canvas, String label, float x, float y, Paint paint)
    {
        // Scaling by (1/s, -s) and afterwards by (s, -1/s) multiplies to (1, 1), which restores
        // the transform; e.g. s = 2 gives (0.5, -2), then (2, -0.5).
        if (inverted)
        {
            canvas.scale(1 / scaleFactor, -scaleFactor);
        }
        canvas.drawText(label, x, y, paint);

        if (inverted)
        {
            canvas.scale(scaleFactor, -1 / scaleFactor);
        }
    }

    public void draw(Canvas canvas, double values[])
    {
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        paint.setTextAlign(Paint.Align.RIGHT);

        int count = getCount();

        boolean containsZero = getStart() < 0 && getEnd() > 0;
        // This is integer division: plotHeight 300 with count 5 gives a step of 75. When count is
        // 1 or less, the divisor is 1, so there is no division by zero.
        float step = plotHeight / (count > 1 ? count - 1 : 1);

        float start = 0;
        float end = 0;
        double step1 = getStep();
        double value1 = getStart();

        // Defaults to the lowest gridline row and is replaced only when some tick value equals
        // exactly 0.
        zeroLineY = plotBottom - originY;
        for (int i=0; i < count; i++)
        {
            // Rows run bottom-up: with plotBottom 600, originY 80 and step 75, the rows are 520,
            // 445, 370 and so on.
            float y =  plotBottom - (originY + i * step);
            if (i == 0)
            {
                start = y;
            }
            if (i == count - 1)
            {
                end = y;
            }

            // Right-aligned so labels end labelGap short of the label column edge; adding half the
            // label height drops the baseline so the text centres on the gridline.
            drawLabel(canvas, Double.toString(value1), plotLeft + labelWidth - labelGap, y + labelHeight / 2, paint);
            canvas.drawLine(originX, y, originX - tickLength, y, paint);
            // The gridline uses a darker, semi-opaque gray; the colour is then reset so the next
            // label and tick stay gray.
            paint.setColor(Color.argb(200, 55, 55, 55));
            canvas.drawLine(originX, y, originX + plotWidth, y, paint);
            paint.setColor(Color.GRAY);
            if (containsZero && value1 == 0)
            {
                zeroLineY = y;
            }

            value1 += step1;
        }

        paint.setTextAlign(Paint.Align.CENTER);
        float x1 = originX - textSize - labelWidth;
        float y2 = plotBottom - (originY + plotHeight / 2);
        // save and restore keep the translate and rotate used for the vertical y title from
        // leaking into later drawing.
        canvas.save();
        canvas.translate(x1, y2);
        canvas.rotate(-90);
        if (yTitle != null)
        {
            drawLabel(canvas, yTitle, 0, 0, paint);
        }
        canvas.restore();

        canvas.drawLine(originX, zeroLineY, originX + plotWidth, zeroLineY, paint);
        canvas.drawLine(originX, plotTop + plotHeight, originX, plotTop, paint);

        // This is integer division: plotWidth 400 with 3 labels gives a step of 100, so ticks fall
        // at originX + 100, + 200 and + 300, with equal margins at both ends.
        step = plotWidth / (xLabels.length + 1);
        float x = originX + step - labelHalfHeight;
        float y1 = plotBottom - plotTop;
        x1 = originX + step;
        y1 = plotBottom - originY  + tickLength;
        x1 += labelHalfHeight;

        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i=0; i < xLabels.length; i++)
        {
            // Each label is translated, rotated and drawn, then the rotation and translation are
            // undone in reverse order, leaving the canvas as it was without a save.
            canvas.translate(x1, y1 + tickLength);
            float angle =  inverted ? -90 : -85;
            canvas.rotate(angle);
            drawLabel(canvas, xLabels[i], 0, 0, paint);
            canvas.rotate(-angle);
            canvas.translate(-x1, -(y1 + tickLength));
            canvas.drawLine(x + labelHalfHeight, plotBottom - originY,
                    x + labelHalfHeight, plotBottom - originY + tickLength, paint);
            x1 += step;
            x += step;
        }

        paint.setTextAlign(Paint.Align.CENTER);
        x = originX + plotWidth / 2;
        float y = plotBottom - textSize;
        drawLabel(canvas, xTitle, x, y, paint);

        // Maps the axis start and end values onto the first and last gridline rows.
        linearScale = new LinearScale(getStart(), getEnd(), start, end);
    }

    public float getZeroLineY()
    {
        return zeroLineY;
    }

    public int getPlotHeight()
    {
        return plotHeight;
    }

    public int getPlotWidth()
    {
        return plotWidth;
    }

    public int getOriginY()
    {
        return originY;
    }

    public int getOriginX()
    {
        return originX;
    }

    public LinearScale getLinearScale()
    {
        return linearScale;
    }

    public void layout(int left, int top, int width, int height)
    {
        // Shifts the origin by one text height to leave room for the titles.
        left += textSize;
        top += textSize;

        double step = getStep();
        double value = getStart();

        Rect rect = new Rect();

        // Seeded with MIN_VALUE so that any measured label wins the max.
        int width1 = Integer.MIN_VALUE;
        int height1 = Integer.MIN_VALUE;
        for (int i=0; i < getCount(); i++)
        {
            String str = Double.toString(value);
            paint.getTextBounds(str.toCharArray(), 0, str.length(), rect);
            width1 = Math.max(width1, rect.width());
            height1 = Math.max(height1, rect.height());
            value += step;
        }

        // E.g. a widest y label of 40px with a 5px tick gives 44 + 5 = 49.
        labelWidth = (int) (1.1f * width1) + tickLength;
        labelHeight = height1;
        originX = labelWidth + left;

        width1 = Integer.MIN_VALUE;
        height1 = Integer.MIN_VALUE;
        for (int i=0; i < xLabels.length; i++)
        {
            paint.getTextBounds(xLabels[i].toCharArray(), 0, xLabels[i].length(), rect);
            width1 = Math.max(width1, rect.width());
            height1 = Math.max(height1, rect.height());
        }

        width1 += padding;

        double angle = -85;

        // Both values grow with the widest x label plus padding, scaled by the absolute cosine and
        // half the absolute sine of the angle, reserving room below the plot for the tilted
        // labels.
        originY = (int) (top + width1 * Math.abs(Math.cos(angle)));
        labelHalfHeight = (int) (width1 * Math.abs(Math.sin(angle) / 2));

        this.totalWidth = width;

        this.plotLeft = left;
        this.plotTop = top;

        // plotBottom is the full given height, not offset by top.
        this.plotBottom = height;

        // The plot size is what remains of the given width and height after the margins, the label
        // column and originY are taken off.
        this.plotWidth = totalWidth - left - originX;
        this.plotHeight = plotBottom - top - originY;
    }



}
