/*
 * Straight-line map through (startX, startY) and (endX, endY); e.g. 0→500 and 100→200 give slope
 * -3, so 50 maps to 350.
 */
package talverix.android.jdbc.graphics;

public class LinearScale
{
    private double intercept;
    private double slope;

    public LinearScale(double startX, double endX, double startY, double endY)
    {
        this.slope = (startY - endY) / (startX - endX);
        this.intercept = (startY) - (slope * startX);
    }

    public double transform(double x)
    {
        return slope * x + intercept;
    }
}
