/*
 * Draws expense entries as a ring chart, with one coloured slice per entry, a black centre hole
 * and a centre caption, and lets a touch pick a slice. setData stores the entries, their sum, the
 * grand total and the selected index, where -1 means none. onMeasure sizes a centred square from
 * the shorter side. onDraw paints the slices and records each slice's start and end angle. onTouch
 * turns the touch position into an angle, looks it up among the angles from the latest onDraw, and
 * redraws with that slice selected.
 */
package talverix.android.apps.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.POSConfig;

import java.util.ArrayList;

public class PieChartView extends View implements View.OnTouchListener {

    private Context context;
    private Paint paint;
    private RectF pieBounds;
    private RectF holeBounds;
    private RectF shadowBounds;
    private RectF highlightBounds;
    /**
     * Start angles in degrees of the last drawn slices, stored as strings and parsed back by
     * indexAtAngle; endAngles holds the matching ends.
     */
    private ArrayList startAngles;
    private ArrayList endAngles;
    private ArrayList items;
    private ExpenseDistributionFragment.ExpenseDistribution data;
    /**
     * Index of the highlighted slice, or -1 to show the total in the centre.
     */
    private int selectedIndex;

    private float left, top, right, bottom;
    private int height;
    private int ringWidth;
    private int textSize;
    private int diameter;

    /**
     * Divisor for the slice angles and percentages; total is only the amount printed when nothing
     * is selected.
     */
    private float grandTotal;

    /**
     * Degrees per unit of amount; onDraw recomputes it from grandTotal, replacing the value that
     * setData derives from total.
     */
    float degreesPerUnit;
    private float total;

    private String currencySymbol;
    private boolean landscape;
    private int width;
    private int centerY;
    private int centerX;

    @SuppressLint("Instantiable")
    public PieChartView(Context context) {

        super(context);
        setOnTouchListener(this);
        this.context = context;
        pieBounds = new RectF();
        holeBounds = new RectF();
        shadowBounds = new RectF();
        highlightBounds = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        startAngles = new ArrayList();
        endAngles = new ArrayList();

    }

    public void setData(ExpenseDistributionFragment.ExpenseDistribution data, int selectedIndex) {

        this.data = data;
        textSize = getResources().getDimensionPixelSize(R.dimen.expenses_size_dp);
        items = data.getEntries();
        this.selectedIndex = selectedIndex;
        total = data.getSum();
        grandTotal = data.getTotal();
        degreesPerUnit = 360.0F / total;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        diameter = 0;
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        centerY = getMeasuredHeight() / 2;
        centerX = getMeasuredWidth() / 2;
        ringWidth = (int) getResources().getDimension(R.dimen.expenses_size_dp);

        if (width > height) {
            landscape = true;
            // Example: 600 by 900 pixels is portrait, so the diameter is 400, left is 100 and top
            // is 250, and the hole starts ringWidth further in.
            diameter = (int) (height / 1.5);
        } else {
            diameter = (int) (width / 1.5);
            landscape = false;
        }

        left = (width - diameter) / 2;
        top = (height - diameter) / 2;
        right = left + diameter;
        bottom = top + diameter;
        pieBounds.set(left, top, right, bottom);
        holeBounds.set(left + ringWidth, top + ringWidth, right - ringWidth, bottom - ringWidth);
        // The shadow and highlight rectangles extend 20 and 15 pixels beyond the pie, which gives
        // the selected slice an outer rim.
        shadowBounds.set(left - 20, top - 20, right + 20, bottom + 20);
        highlightBounds.set(left - 15, top - 15, right + 15, bottom + 15);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (items == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // Because screen y grows downward, atan2 gives angles clockwise from the positive x axis,
        // the same convention drawArc uses.
        double radians = Math.atan2(y - centerY, x - centerX);
        // map negative angles into the 0..2*PI range
        radians = (radians < 0) ? (Math.PI - radians * -1) * 2 + radians * -1 : radians;
        double selectedDegrees = Math.toDegrees(radians);
        float index = indexAtAngle(selectedDegrees);
        // Calling setData again with the same data changes only the selection; returning false
        // leaves the event to the view's own handling.
        setData(data, (int) index);
        invalidate();
        return false;

    }

    /**
     * Returns the last slice whose recorded angles strictly enclose the given angle, and 0 when
     * none does, for example for a touch exactly on a boundary.
     */
    private float indexAtAngle(double degrees) {

        int index = 0;

        for (int i = 0; i < items.size(); i++) {
            double startAngle = Double.parseDouble((String)startAngles.get(i));
            double endAngle = Double.parseDouble((String)endAngles.get(i));
            if (startAngle < degrees && endAngle > degrees) {
                index = i;
            }
        }
        return index;

    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void onDraw(Canvas canvas) {

        float startAngle = 0.0f;
        float sweepAngle;
        if (items != null) {
            startAngles.clear();
            endAngles.clear();
            // Each slice sweeps its absolute amount times 360/grandTotal, so amounts whose
            // absolute values add up to grandTotal fill the whole circle.
            degreesPerUnit = 360.0F / grandTotal;
            // The currency comes from the POS configuration when the POS store table exists, and
            // from the locale otherwise.
            if (Constants.existsTable(context.getContentResolver(), Constants.TABLE_POS_STORE)) {
                currencySymbol = POSConfig.getString("currency_symbol");
            } else {
                currencySymbol = ExpenseDistributionFragment.localeCurrencySymbol("");
            }
            for (int i = 0; i < items.size();i++) {
                // The selected slice is first drawn translucently over the shadow rectangle, then
                // in black over the highlight rectangle, leaving a coloured band between them
                // before the normal slice is drawn on top.
                if (selectedIndex == i) {
                    paint.setColor(Color.parseColor(((ExpenseDistributionFragment.ExpenseEntry) items.get(selectedIndex)).getColor()));
                    paint.setAlpha(100);
                    sweepAngle = degreesPerUnit * Math.abs(((ExpenseDistributionFragment.ExpenseEntry) items.get(selectedIndex)).getAmount());
                    canvas.drawArc(shadowBounds, startAngle + 2.0F, sweepAngle - 2.0F, true, paint);
                    paint.setColor(Color.BLACK);
                    canvas.drawArc(highlightBounds, startAngle, sweepAngle, true, paint);
                    paint.setColor(Color.parseColor(((ExpenseDistributionFragment.ExpenseEntry) items.get(i)).getColor()));
                }
                paint.setColor(Color.parseColor(((ExpenseDistributionFragment.ExpenseEntry) items.get(i)).getColor()));
                sweepAngle = degreesPerUnit * Math.abs(((ExpenseDistributionFragment.ExpenseEntry) items.get(i)).getAmount());
                // Each slice starts 2 degrees late and ends at its boundary, which leaves a 2
                // degree gap before it.
                canvas.drawArc(pieBounds, startAngle + 2.0F, sweepAngle - 2.0F, true, paint);
                // The recorded angles span the whole slice including the gap, so touches in the
                // gap also select it.
                startAngles.add(String.valueOf(startAngle));
                endAngles.add(String.valueOf(startAngle + sweepAngle));
                startAngle += sweepAngle;
                paint.setColor(Color.BLACK);
                // The hole and caption are drawn again after every slice, so the final ones lie
                // over all the slices.
                canvas.drawArc(holeBounds, 0, 360.0F, true, paint);
                paint.setColor(Color.WHITE);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.CENTER);
                if (selectedIndex == -1) {
                    canvas.drawText(String.format("%.02f", total) + " " + currencySymbol, centerX, centerY, paint);
                } else {
                    // Example: an amount of 25 with a grand total of 200 prints "12.50 %" above
                    // the label.
                    String percentStr = String.format("%.02f", (Math.abs(((ExpenseDistributionFragment.ExpenseEntry) items.get(selectedIndex)).getAmount()) / Math.abs(grandTotal) * 100)) + " %";
                    paint.setColor(Color.parseColor(((ExpenseDistributionFragment.ExpenseEntry) items.get(selectedIndex)).getColor()));
                    canvas.drawText(percentStr, centerX, centerY - 20, paint);
                    float labelLength = paint.measureText(((ExpenseDistributionFragment.ExpenseEntry)items.get(selectedIndex)).getLabel());
                    float labelWidth = right - left - ringWidth * 2;
                    // The label size restarts from the dimension value and shrinks by one pixel
                    // until the label fits the hole width less 15 pixels or the size reaches 7.
                    textSize = getResources().getDimensionPixelSize(R.dimen.expenses_size_dp);
                    while (labelLength > labelWidth - 15.0F && textSize > 7) {
                        paint.setTextSize(--textSize);
                        labelLength = paint.measureText(((ExpenseDistributionFragment.ExpenseEntry)items.get(selectedIndex)).getLabel());
                    }
                    canvas.drawText(((ExpenseDistributionFragment.ExpenseEntry)items.get(selectedIndex)).getLabel(), centerX, centerY + 40, paint);
                }
            }
        }

    }

}
