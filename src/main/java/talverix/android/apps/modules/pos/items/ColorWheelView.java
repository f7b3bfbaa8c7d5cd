/*
 * Draws an HSV color picker and lets the user change the color by touch. onSizeChanged derives
 * every radius from the width, caches the hue wheel as a bitmap and builds two half-ring paths.
 * onDraw paints the wheel, the chosen color on the left half ring, a brightness gradient on the
 * right half, a hue/saturation thumb and a value slider line with a triangle marker. Touches,
 * setColor, getColor and the saved state all read or write the one shared hsv array.
 */
package talverix.android.apps.modules.pos.items;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

public class ColorWheelView extends View 
{
    private final int lineWidth = 2, sliderWidth = 5, thumbSize = 10;
    private final int cornerGap = 4;
    private int innerPadding, strokePadding, ringWidth, sliderGap;
    /**
     * For a 400 px view these become 176, 136 and 116. The value slider sits between innerRadius
     * and outerRadius, and the triangle marker sits in the ringWidth band outside it.
     */
    private int outerRadius, innerRadius, wheelRadius;
    private Paint wheelPaint, huePaint, selectedColorPaint,  thumbStrokePaint, indicatorPaint, trianglePaint;
    private Path trianglePath, outerRingPath, innerRingPath;
    private Bitmap wheelBitmap; 
    private Matrix rotationMatrix;
    private RectF outerRect, innerRect, thumbRect;
    // hue saturation value triplet
    private float hsv[] = new float[]{0,0,1};
    
    public ColorWheelView(Context context)
    {
        super(context);
        initPaints();
    }
    
    private void initPaints()
    {
        // thumb circle paint 
        thumbStrokePaint = new Paint();
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setStrokeWidth(lineWidth);
        thumbStrokePaint.setARGB(128,0,0,0);
        // value slider line paint
        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(lineWidth);
        // value marker triangle paint
        trianglePaint = new Paint();
        // hue color wheel paint
        wheelPaint = new Paint();
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);
        // value gradient ring paint
        huePaint = new Paint();
        huePaint.setAntiAlias(true);
        huePaint.setDither(true);
        // selected color paint
        selectedColorPaint = new Paint();
        selectedColorPaint.setAntiAlias(true);
        outerRingPath = new Path();
        innerRingPath = new Path();
        trianglePath = new Path();
        outerRect = new RectF();
        innerRect = new RectF();
        thumbRect = new RectF();
    }
        
    /**
     * The mode is ignored and the smaller offered size is used for both sides, so the width-based
     * sizes from onSizeChanged fit the height too.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // square view using the smaller side
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int d = Math.min(w, h);
        setMeasuredDimension(d,d);
    }

    @SuppressLint("DrawAllocation")    
    @Override
    protected void onDraw(Canvas canvas)
    {
        int center_x = getWidth()/2;
        int center_y = getHeight()/2;
        // HSV Hue spectrum in the background
        canvas.drawBitmap(wheelBitmap, center_x - wheelRadius, center_y - wheelRadius, null);
        // selected color (left half ring)
        selectedColorPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawPath(outerRingPath, selectedColorPaint);        
        // brightness gradient for the current hue (right half ring)
        float[] tmp = new float[]{hsv[0],hsv[1],1};
        // With no positions the colors spread evenly clockwise from the right-hand axis. After the
        // 270 degree rotation black is at the top and the full-brightness hue at the bottom, so
        // the visible right half runs from value 0 to value 1, matching the slider.
        SweepGradient shader = new SweepGradient(center_x, center_y, new int[]{Color.BLACK, Color.HSVToColor(tmp), Color.WHITE}, null);
        shader.setLocalMatrix(rotationMatrix);
        huePaint.setShader(shader);
        canvas.drawPath(innerRingPath, huePaint);
        // thumb position on wheel
        float hue_angle_radians = (float)Math.toRadians(hsv[0]);
        // negated to match the 180 degree hue offset of the wheel
        int cx = center_x + (int)(-Math.cos(hue_angle_radians)*hsv[1]*wheelRadius);        
        int cy = center_y + (int)(-Math.sin(hue_angle_radians)*hsv[1]*wheelRadius);
        // center the thumb circle on the selected point
        float thumbSizeF = 0.075f*wheelRadius;
        cx -= thumbSizeF / 2;
        cy -= thumbSizeF / 2;
        thumbRect.set(cx,cy,cx+thumbSizeF,cy+thumbSizeF);
        canvas.drawOval(thumbRect , thumbStrokePaint);
        // value/brightness slider
        indicatorPaint.setColor(Color.HSVToColor(new float[]{0,0,1- hsv[2]}));
        // Value 0 gives -90 degrees (top), 0.5 gives 0 (right) and 1 gives 90 degrees (bottom),
        // the inverse of the touch mapping.
        double arc_angle_radians = (hsv[2] - 0.5f)*Math.PI;
        float csa = (float)Math.cos(arc_angle_radians);
        float sna = (float)Math.sin(arc_angle_radians);
        canvas.drawLine(center_x + innerRadius * csa, center_y + innerRadius * sna, center_x + outerRadius * csa, center_y + outerRadius * sna, indicatorPaint);
        // value marker triangle
        if (ringWidth>0)
            drawTriangle(canvas);     
    }
    
    /**
     * The tip touches outerRadius on the value angle, and the base lies ringWidth further out,
     * spread by the same small angle on either side. It is filled with the current color and then
     * outlined in black.
     */
    private void drawTriangle(Canvas canvas) 
    {
        int centro_x = getWidth()/2;
        int centro_y = getHeight()/2;

        double arc_angle_radians = (hsv[2] - 0.5f)*Math.PI;
        double x1 = outerRadius;
        double arc_angle_radians_a = arc_angle_radians + 0.032724923474893676;
        double arc_angle_radians_b = arc_angle_radians - 0.032724923474893676;
        double x2 = outerRadius + ringWidth;
        double px1 = Math.cos(arc_angle_radians)*x1;
        double py1 = Math.sin(arc_angle_radians)*x1;
        double px2 = Math.cos(arc_angle_radians_a)*x2;
        double py2 = Math.sin(arc_angle_radians_a)*x2;
        double px3 = Math.cos(arc_angle_radians_b)*x2;
        double py3 = Math.sin(arc_angle_radians_b)*x2;
        trianglePath.reset();
        trianglePath.moveTo((float)px1 + centro_x,
            (float)py1 + centro_y);
        trianglePath.lineTo((float)px2 + centro_x,
            (float)py2 + centro_y);
        trianglePath.lineTo((float)px3 + centro_x,
            (float)py3 + centro_y);
        // close the triangle
        trianglePath.lineTo((float)px1 + centro_x,
             (float)py1 + centro_y);
        // The paint is reused, so style and color are set again before each fill and outline pass.
        trianglePaint.setColor(Color.HSVToColor(hsv));
        trianglePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(trianglePath, trianglePaint);
        trianglePaint.setStyle(Paint.Style.STROKE);
        trianglePaint.setStrokeJoin(Paint.Join.ROUND);
        trianglePaint.setColor(Color.BLACK);
        canvas.drawPath(trianglePath, trianglePaint);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // container center
        int cx = w/2;
        int cy = h/2;
        // sizes
        innerPadding = w * 5/100;
        strokePadding = w * 2/100; 
        ringWidth = w * 4/100;
        sliderGap = w*10/100;
        // rings
        outerRadius = w/2 - strokePadding - ringWidth;
        innerRadius = outerRadius - sliderGap;
        wheelRadius = innerRadius - innerPadding;
        // rectangles for drawing
        outerRect.set(cx - outerRadius, cy -outerRadius, cx + outerRadius, cy+outerRadius);
        innerRect.set(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);
        // save the rendered hue on a bitmap for reuse
        wheelBitmap = createHueBitmap(wheelRadius*2,wheelRadius*2);
        // rotate the brightness gradient by 270 degrees
        rotationMatrix = new Matrix();
        rotationMatrix.preRotate(270,w/2,h/2);
        // left half ring in user set color
        outerRingPath.reset();
        // The outer arc runs counterclockwise from top to bottom, then the inner arc runs back
        // through the left, closing a left half ring when filled.
        outerRingPath.arcTo(outerRect, 270, -180);
        outerRingPath.arcTo(innerRect, 90, 180);
        // right half ring with the brightness gradient
        innerRingPath.reset();
        innerRingPath.arcTo(outerRect, 270, 180);
        innerRingPath.arcTo(innerRect, 90, -180);
    }
    
    /**
     * Creates the hue color wheel
     */
    private Bitmap createHueBitmap(int width, int height)
    {
        // center
        int cx = width/2;
        int cy = height/2;
        //  bitmap to draw on
        Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        //  draw HSV color wheel in the background
        int colors[] = new int[13];
        float hues[] = new float[]{0.0f,1.0f,1.0f};
        for (int i=0;i<colors.length;i++)
        {
            hues[0] = (float)(i*30 + 180)%360;
            colors[i] = Color.HSVToColor(hues);            
        }
        colors[colors.length-1] = colors[0];
        // color wheel
        SweepGradient sweepGradient = new SweepGradient(cx, cy, colors, null);
        // white center fading to transparent
        RadialGradient radialGradient = new RadialGradient(cx, cy, wheelRadius, Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP);
        // compose the 2
        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
        wheelPaint.setShader(composeShader);
        Canvas c = new Canvas(bitmap);
        c.drawCircle(cx, cy, wheelRadius, wheelPaint);
        return bitmap;
    }
        
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean result = true;
        switch (event.getAction()) 
        {
            // Down and move both update the color, so dragging works. Each of them returns true
            // even outside both zones, which keeps the gesture with this view.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            {
                // touch position relative to the center
                int sX = (int) event.getX();
                int sY = (int) event.getY();
                int cX = sX - getWidth() / 2;
                int cY = sY - getHeight() / 2;
                double d = Math.sqrt(cX * cX + cY * cY);
                // A touch straight right of center gives atan2 0 and hue 180. Saturation is
                // distance over radius, for example 58 px of 116 gives 0.5.
                if (d <= wheelRadius) 
                {
                    hsv[0] = (float) (Math.toDegrees(Math.atan2(cY, cX))+180);
                    hsv[1] = Math.max(0f, Math.min(1f, (float) (d / wheelRadius)));
                    invalidate();
                }
                else if (sX>=getWidth()/2 && d>=innerRadius)
                {
                    // Any point on the right half at or beyond innerRadius counts. Straight up
                    // gives 0, straight right 0.5 and straight down 1.
                    hsv[2] = (float) Math.max(0f, Math.min(1f, 0.5 + Math.atan2(cY, cX) / Math.PI));
                    invalidate();
                }
              break;
            }
            default: 
                result = super.onTouchEvent(event);
                break;
        }
        return result;
    }
    
    public void setColor(int color) 
    {
        Color.colorToHSV(color, hsv);
    }
  
    public int getColor() 
    {
        return Color.HSVToColor(hsv);
    }
    
    @Override
    protected Parcelable onSaveInstanceState()
    {
        Bundle b = new Bundle();
        // Both values go into one Bundle under the keys that onRestoreInstanceState unpacks.
        b.putFloatArray("color", this.hsv);
        b.putParcelable("super", super.onSaveInstanceState());
        return b;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        if (state instanceof Bundle)
        {
            Bundle b = (Bundle)state;
            this.hsv = b.getFloatArray("color");
            super.onRestoreInstanceState(b.getParcelable("super"));
        }
        else
        { 
            super.onRestoreInstanceState(state);
        }
    }
}
